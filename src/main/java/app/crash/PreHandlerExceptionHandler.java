/*
 * A coroutine exception handler that only acts on API 26 and 27. There it uses reflection to look
 * up Thread's static getUncaughtExceptionPreHandler once and caches the result. It then passes
 * each coroutine exception to the pre-handler that method returns. On every other API level it
 * does nothing.
 */
package app.crash;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.CoroutineContext;

public final class PreHandlerExceptionHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   
   // Holds "this" until the lookup has run, then the found method or null.
   private volatile Object _preHandler = this;
   
   public PreHandlerExceptionHandler() {
      // Registering under CoroutineExceptionHandler.Key means a coroutine context holding this
      // element sends uncaught exceptions to handleException.
      super(CoroutineExceptionHandler.Key);
   }
   
   private final Method findPreHandler() {
      Object cached = this._preHandler;
      // The field starts as this object, so any other value, including null, means the lookup has
      // already run and its result is reused.
      if(cached != this) {
         return (Method)cached;
      }
      Method method = null;
      try {
         Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
         // Only a public static method is accepted, because it is later invoked with a null
         // receiver.
         if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
            method = declaredMethod;
         }
      } catch (Throwable e) {
         // the method is not available; no pre-handler is used
      }
      this._preHandler = method;
      return method;
   }

   // Passes the exception to the platform's uncaught-exception pre-handler on API 26 and 27.
   @Override
   public void handleException(CoroutineContext context, Throwable exception) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
         Method preHandlerGetter = this.findPreHandler();
         Object preHandler;
         try {
            preHandler = preHandlerGetter != null?preHandlerGetter.invoke(null, null):null;
         } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
         }
         Thread.UncaughtExceptionHandler handler = preHandler instanceof Thread.UncaughtExceptionHandler?(Thread.UncaughtExceptionHandler)preHandler:null;
         if(handler != null) {
            handler.uncaughtException(Thread.currentThread(), exception);
         }

      }
   }
}
