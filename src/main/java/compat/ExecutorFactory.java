/*
 * Factory contract for building an ExecutorService from pool sizes and a ThreadFactory.
 */
package compat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory
{
   ExecutorService newExecutor(int corePoolSize, ThreadFactory factory, int maximumPoolSize);
}
