/*
 * Bound service that relays connectivity-change broadcasts to listeners. onCreate registers a
 * receiver for CONNECTIVITY_CHANGE on the application context, and onDestroy unregisters it.
 * Clients bind, get the instance through LocalBinder.getService(), and add a listener with
 * setListener. On each broadcast, every listener is told whether NetworkUtils reports a network as
 * available.
 */
package com.eldero.android.product.application.control.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.eldero.android.platform.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变化监听Service
 */
public class NetworkStateService extends Service {

	/**
	 * Every listener set, one for each list that binds, is told of each change. While none is set,
	 * broadcasts arrive but are dropped.
	 */
	private List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();// 网络状态回调接口

	/**
	 * Adds to the list rather than replacing, so a listener passed twice is called twice for each
	 * broadcast.
	 */
	public void setListener(NetworkStateListener listener) {
		listeners.add(listener);
	}

	public interface NetworkStateListener {
		/**
		 * 网络状态回调
		 */
		public void onStateChanged(boolean state);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The receiver is registered on the application context, so onDestroy must unregister it
		// on that same context, or Android reports a leaked receiver.
		getApplicationContext().registerReceiver(networkReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(networkReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * onBind always returns this same binder, so every client reaches the same service instance.
	 */
	public final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public NetworkStateService getService() {
			return NetworkStateService.this;
		}
	}

	/**
	 * 监听网络改变广播
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Availability is checked again for each listener. Each one gets true when
			// NetworkUtils finds a usable network and false otherwise.
			for (NetworkStateListener listener : listeners) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					listener.onStateChanged(false); // 网络关闭
				} else {
					listener.onStateChanged(true); // 网络开启
				}
			}
		}
	};
}
