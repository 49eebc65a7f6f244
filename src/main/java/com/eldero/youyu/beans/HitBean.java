package com.eldero.youyu.beans;

/**
 * One choice of a sort or filter popup: its id and its label.
 */
public class HitBean {
	private int hitId;
	private String hit;

	public HitBean(int hitId, String hit) {
		this.hitId = hitId;
		this.hit = hit;
	}

	public int getHitId() {
		return hitId;
	}

	public String getHit() {
		return hit;
	}
}
