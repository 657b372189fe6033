/*
 * Result kinds that mainThreadCallBack switches on to choose which callback method runs.
 */
package com.ixvizo.eu.callback;

public enum  STATUS {
	CMDFAIL,CMDSUCCESS,HTTPFAIL,HTTPSUCCESS,EXCEPTION,CANCEL
}
