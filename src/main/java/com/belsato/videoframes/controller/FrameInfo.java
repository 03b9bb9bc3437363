/*
 * Plain mutable holder for one frame-and-video job: the input image path, video paths, the final
 * output size, a rotation angle and a placed rectangle given as position and size. Setters store
 * values as given with no checks, and each getter returns what was last set, or null or zero
 * before that.
 */
package com.belsato.videoframes.controller;

public class FrameInfo {

	private String imageInputPath;
	private String savedVideoPath;
	
	private int finalVideoWidth;
	private int finalVideoHeight;
	
	/**
	 * Stored as a bare int; no unit or range is applied here.
	 */
	private int rotationAngle;
	
	/**
	 * These four are independent ints; nothing here keeps the rectangle inside finalVideoWidth and
	 * finalVideoHeight.
	 */
	private int positionX;
	private int positionY;
	
	private int positionWidth;
	private int positionHeight;
	
	/**
	 * Kept separate from savedVideoPath; setting one never changes the other.
	 */
	private String finalOutputVideoPath;
	
	
	public String getImageInputPath() {
		return imageInputPath;
	}
	public void setImageInputPath(String imageInputPath) {
		this.imageInputPath = imageInputPath;
	}
	
	public String getSavedVideoPath() {
		return savedVideoPath;
	}
	public void setSavedVideoPath(String savedVideoPath) {
		this.savedVideoPath = savedVideoPath;
	}
	public int getFinalVideoWidth() {
		return finalVideoWidth;
	}
	public void setFinalVideoWidth(int finalVideoWidth) {
		this.finalVideoWidth = finalVideoWidth;
	}
	public int getFinalVideoHeight() {
		return finalVideoHeight;
	}
	public void setFinalVideoHeight(int finalVideoHeight) {
		this.finalVideoHeight = finalVideoHeight;
	}
	public int getRotationAngle() {
		return rotationAngle;
	}
	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
	}
	public int getPositionX() {
		return positionX;
	}
	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}
	public int getPositionY() {
		return positionY;
	}
	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}
	public int getPositionWidth() {
		return positionWidth;
	}
	public void setPositionWidth(int positionWidth) {
		this.positionWidth = positionWidth;
	}
	public int getPositionHeight() {
		return positionHeight;
	}
	public void setPositionHeight(int positionHeight) {
		this.positionHeight = positionHeight;
	}
	public String getFinalOutputVideoPath() {
		return finalOutputVideoPath;
	}
	public void setFinalOutputVideoPath(String finalOutputVideoPath) {
		this.finalOutputVideoPath = finalOutputVideoPath;
	}
	
	
	
}
