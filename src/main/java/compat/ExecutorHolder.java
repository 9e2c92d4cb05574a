/*
 * Static access point to the current ExecutorFactory, which starts as ExecutorServiceFactory.
 */
package compat;

public abstract class ExecutorHolder
{
   private static final ExecutorFactory DEFAULT_FACTORY = new ExecutorServiceFactory();
   /**
    * Volatile so a reader on any thread sees the latest factory reference.
    */
   private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

   public static ExecutorFactory getFactory()
   {
      return factory;
   }
}
