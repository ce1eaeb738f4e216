// Stand-in for the org.coroutines library: coroutines on their own daemon threads, no macros.
package org

import java.util.concurrent.Semaphore
import scala.util.{Failure, Success, Try}

package object coroutines {
  def coroutine[A0, R](f: A0 => R) = new Coroutine._1[A0, Unit, R](f)
  def coroutine[A0, A1, R](f: (A0, A1) => R) = new Coroutine._2[A0, A1, Unit, R](f)
  def coroutine[A0, A1, A2, R](f: (A0, A1, A2) => R) = new Coroutine._3[A0, A1, A2, Unit, R](f)

  /** Suspends the instance running on this thread until its next `resume`. */
  def yieldval[T](x: T): Unit = Coroutine.current.get.suspend()
  def yieldval[T](): Unit = yieldval(())

  /** Runs a coroutine applied inside another one inline: the argument already is its result. */
  def call[R](result: R): R = result
}

package coroutines {
  object Coroutine {
    private[coroutines] val current = new ThreadLocal[Instance[_, _]]

    class _1[A0, Y, R](f: A0 => R) {
      def apply(a0: A0): R = f(a0)
      def $call(a0: A0) = new Instance[Y, R](() => f(a0))
    }
    class _2[A0, A1, Y, R](f: (A0, A1) => R) {
      def apply(a0: A0, a1: A1): R = f(a0, a1)
      def $call(a0: A0, a1: A1) = new Instance[Y, R](() => f(a0, a1))
    }
    class _3[A0, A1, A2, Y, R](f: (A0, A1, A2) => R) {
      def apply(a0: A0, a1: A1, a2: A2): R = f(a0, a1, a2)
      def $call(a0: A0, a1: A1, a2: A2) = new Instance[Y, R](() => f(a0, a1, a2))
    }

    /** Runs its body on its own thread; the caller of `resume` and the body take turns. */
    class Instance[Y, R](body: () => R) {
      private val toBody, toCaller = new Semaphore(0)
      private var thread: Thread = _
      private var result: Try[R] = _

      def isCompleted: Boolean = result != null
      def tryResult: Try[R] = result

      /** Runs the body to its next yield or its end; false once it has completed. */
      def resume: Boolean = !isCompleted && {
        if (thread == null) {
          thread = new Thread(() => {
            current.set(this)
            result = try Success(body()) catch { case t: Throwable => Failure(t) }
            toCaller.release()
          })
          thread.setDaemon(true)
          thread.start()
        } else toBody.release()
        toCaller.acquireUninterruptibly()
        !isCompleted
      }

      private[coroutines] def suspend(): Unit = {
        toCaller.release()
        toBody.acquireUninterruptibly()
      }
    }
  }
}
