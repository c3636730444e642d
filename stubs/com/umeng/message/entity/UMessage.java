/* Stand-in for Umeng push's message (com.umeng.message.entity.UMessage): the custom text of a message. */
package com.umeng.message.entity;

public class UMessage {
	public String custom;
}
