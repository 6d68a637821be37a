/*
 * Base for web call results that keeps a StateEnum outcome and a separate int return code. The two
 * are set independently, and code stays null until it is set.
 */
package com.miritor.wirelesscity.net;

public class WebServiceBase<T> {

	/**
	 * 请求状态
	 */
	public static enum StateEnum {
		OK,ERROR
		,STATE_EROOR
		,TIME_OUT_EXCEPTION
		,CONNECT_TIME_OUT_EXCEPTION
		,SOCKET_TIME_OUT_EXCEPTION
		, IO_EXCEPTION			
		, ILLEGAL_STATE_EXCEPTION   
		, NULL_POINTER_EXCEPTION;
	}
	
	/**
	 * 消息提示类型
	 */
	private StateEnum code;
	
	/**
	 * 返回代码
	 */
	private int returnCode;

	public StateEnum getCode() {
		return code;
	}

	public void setCode(StateEnum code) {
		this.code = code;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
