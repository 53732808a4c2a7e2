/*
 * Declares an empty abstract base type with no members or behavior.
 */
package unnamed;

public abstract class 
Surface
{
}
