package com.k3d.engine.core;

import android.util.Log;

import app.engine.GameContext;

import java.util.ArrayList;

/**
 * Collects runnables and hands them all to the GL view's event queue at once.
 */
public class RunnableQueue {
	ArrayList<Runnable> runnables=new ArrayList<Runnable>();

	public RunnableQueue(){
		
	}

	public void enqueue(Runnable r){
		this.runnables.add(r);
	}

	public void post(Runnable r) {
		enqueue(r);
	}

	public void queueEvent(Runnable r) {
		enqueue(r);
	}

	/**
	 * Each runnable is queued on its own, so one failure is logged and the rest still go.
	 */
	public void runAll(){
		int i=0;
		for(i=0;i<this.runnables.size();i++){
			try{
			  GameContext.getGlView().queueEvent(this.runnables.get(i));
			}catch(Exception e){
				Log.e("K3dEngine", "QueueEventManager:" + e.toString());
			}
		}
		// The list is emptied even when queueing failed, so failed runnables are dropped.
		this.runnables.clear();
	}
}
