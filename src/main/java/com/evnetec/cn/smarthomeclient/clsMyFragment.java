/*
 * Base fragment that routes data-manager updates and delayed self-messages through one Handler,
 * and tears its view tree down when destroyed. Callers build a header array with
 * clsGlobal.CreateHandleMsg. PutHandleMessage unpacks it into a Message, and HandlerClass passes
 * that Message to HandleMsg. Subclasses override HandleMsg for their own what codes and then call
 * through, so an attached clsDataTable payload is destroyed. onDestroyView sets IsDestroyed and
 * drops the handler, so later posts do nothing and queued ones are skipped.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class clsMyFragment extends Fragment {

	/**
	 * Set in onDestroyView; the handler checks it so messages already queued before destruction
	 * never reach HandleMsg.
	 */
	boolean IsDestroyed = false;

	/**
	 * Replaced by getArguments() in onCreateView when arguments exist; otherwise it stays an empty
	 * Bundle, so subclasses never read null here.
	 */
	Bundle bunArgs = new Bundle();

	/**
	 * Packs the manager's view id, update type, payload and window id with
	 * clsGlobal.CreateHandleMsg and posts them, so the update is handled on the handler's thread
	 * rather than the caller's.
	 */
	clsDataManager.UpdateDataListener onUpdateData = new clsDataManager.UpdateDataListener() {
		@Override
		public void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam) {
			PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId, UpdateType, objParam, dm.iWindId));
		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnViewClick(v);
		}
	};

	/**
	 * Created with the fragment and set to null in onDestroyView, after which PutHandleMessage
	 * silently does nothing.
	 */
	HandlerClass hHandler = new HandlerClass(this);

	static class HandlerClass extends Handler {

		/**
		 * Weak reference, so a message still in the queue does not keep a destroyed fragment
		 * reachable.
		 */
		private final WeakReference<clsMyFragment> mTarget;

        public HandlerClass(clsMyFragment fragment) {
            mTarget = new WeakReference<clsMyFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            clsMyFragment target = mTarget.get();
            // Drops the message if the fragment was collected or its view already destroyed.
            if (target != null && !target.IsDestroyed) {
                target.HandleMsg(msg);
            }
        }
    }

	public void PutHandleMessage(Object[] obj) {
		PutHandleMessage(obj, 0);
	}

	/**
	 * obj[0] must be a Map whose "what", "UpdateType" and "WinId" values parse as ints, or
	 * parseInt throws; obj[1], when present, becomes msg.obj. A delay of 3000 delivers about three
	 * seconds later, and 0 sends at once.
	 */
	public void PutHandleMessage(Object[] obj, long DelayMilis) {
		if (hHandler != null) {
			Map<String, Object> Header = (Map<String, Object>) obj[0];

			Message msg = hHandler.obtainMessage();
			msg.what = Integer.parseInt(Header.get("what").toString());
			msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
			msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
			if (obj.length > 1) {
				msg.obj = obj[1];
			}

			if (DelayMilis == 0) {
				hHandler.sendMessage(msg);
			} else {
				hHandler.sendMessageDelayed(msg, DelayMilis);
			}
		}
	}

	/**
	 * Default handling only releases a clsDataTable payload and clears the reference; overriding
	 * subclasses call this last.
	 */
	public void HandleMsg(Message msg) {
		if (msg.obj != null) {
			if (msg.obj instanceof clsDataTable) {
				((clsDataTable) msg.obj).Destroy();
			}
		}
		msg.obj = null;
	}

	@Override
	public void onDestroyView() {
		clsGlobal.Log("onDestroyView clsMyFragment");
		// The flag is set before the handler is dropped, so anything already queued is ignored
		// rather than run against a torn-down view.
		IsDestroyed = true;
		onUpdateData = null;
		onClick = null;
		// Detaches drawable callbacks across the whole view tree before the base class releases
		// the view.
		unbindDrawables(getView());
		hHandler = null;
		super.onDestroyView();
	}

	/**
	 * Recursive walk: clears the callback on each background and ImageView drawable so they stop
	 * referencing their views, recurses into children first, then empties only LinearLayout,
	 * RelativeLayout, HorizontalScrollView and ScrollView containers; other ViewGroups keep their
	 * children.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			((ImageView) view).getDrawable().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (view instanceof LinearLayout || view instanceof RelativeLayout
					|| view instanceof HorizontalScrollView || view instanceof ScrollView) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		clsGlobal.Log("onCreateView clsMyFragment");
		if (getArguments() != null) {
			bunArgs = getArguments();
		}

		// Every fragment built on this base hides the main activity's action bar when its view is
		// created.
		clsGlobal.actMain.getActionBar().hide();
		
		// Returns whatever Fragment returns, so subclasses call this first and then inflate and
		// return their own layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Empty hook that receives every click routed through onClick; subclasses override it.
	 */
	public void OnViewClick(View v) {

	}

	public void OnActionBarAdd()
	{
		
	}
	
	public void OnActionBarDelete()
	{
		
	}
	
	public void OnActionBarSave()
	{
		
	}
	
	public void OnActionBarCancel()
	{
		
	}

	public void OnActionBarBack()
	{
		
	}

	public void OnPushRequestViewId1() {

	}

	public void OnAutoUpdateDeviceState() {

	}

	public void OnUpdateUser() {

	}

	public void OnUpdateTemplate() {

	}

	public void OnLanguageChanged() {

	}

	public void OnRetrieveBannerImage() {

	}
}
