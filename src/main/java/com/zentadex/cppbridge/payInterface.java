/*
 * Declares an empty abstract class; it has no members or behaviour.
 */
package com.zentadex.cppbridge;

public abstract class payInterface
{
}
