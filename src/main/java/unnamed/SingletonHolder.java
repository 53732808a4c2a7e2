/*
 * Surface subclass with one eagerly created instance; the private constructor blocks any other.
 */
package unnamed;

public final class SingletonHolder extends Surface
{


    private static final SingletonHolder instance = new SingletonHolder();


    public static SingletonHolder getInstance()
    {
        return instance;
    }

    private SingletonHolder()
    {

    }

}
