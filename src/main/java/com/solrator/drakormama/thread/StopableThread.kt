/*
 * A thread with a stopped flag its runnable must poll itself.
 */
package com.solrator.drakormama.thread

class StopableThread(runnable: Runnable): Thread(runnable) { var stopped =
    false
}
