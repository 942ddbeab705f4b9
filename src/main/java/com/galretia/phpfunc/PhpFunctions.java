/*
 * Declares an empty public class with no members or behaviour.
 */
package com.galretia.phpfunc;

public class PhpFunctions 
{
}
