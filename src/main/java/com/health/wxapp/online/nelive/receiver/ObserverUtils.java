/*
 * Static helpers for a caller-owned list of Observer callbacks: one adds or removes a listener,
 * the other hands one event value to each listener.
 */
package com.health.wxapp.online.nelive.receiver;

import java.util.ArrayList;
import java.util.List;

public class ObserverUtils {

	public static <T> void notifyObservers(List<Observer<T>> list, T t) {
		if(list == null || list.isEmpty()) {
			return;
		}

		// Looping over a copy lets a listener register or unregister during onEvent without a
		// ConcurrentModificationException.
		List<Observer<T>> dupList = new ArrayList<>(list.size());
		dupList.addAll(list);

		for(Observer<T> listener : dupList) {
			listener.onEvent(t);
		}
	}

	public static <T> void registerObservers(List<Observer<T>> list, Observer<T> listener, boolean enable) {
		if(list == null || listener == null) {
			return;
		}

		if (enable) {
			list.add(listener);
		} else {
			list.remove(listener);
		}
	}

}
