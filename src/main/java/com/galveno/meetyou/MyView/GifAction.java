package com.galveno.meetyou.MyView;

/**
 * 解码过程中，Gif动画显示的Action
 * 
 */
public interface GifAction{
	/**
	 * 解码过程中，gif动画顯示的方法
	 */
	public abstract void parseOk(boolean parseStatus,int frameIndex);
}
