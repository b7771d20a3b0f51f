package com.galravo.backup.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * First-in first-out queue of entries that carry their own queue time; its owner drops expired
 * heads. Safe to read from several threads.
 */
public class TimedQueue<E> extends ConcurrentLinkedQueue<E> {
}
