/*
 * Dispatches incoming messages to handler classes named in handler.properties, keyed by message
 * type. The shared factory loads the properties once. Each handler is created by reflection the
 * first time its type is seen and then cached, so later messages of that type reuse the same
 * instance. Messages pass through MessageUtil.transform before they reach the handler.
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;

import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.ichat.util.MessageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class CustomMessageHandlerFactory {

	static CustomMessageHandlerFactory factory;
	HashMap<String, CustomMessageHandler> handlers = new HashMap<String,CustomMessageHandler>();
	Properties  properties = new Properties();
	 
	private CustomMessageHandlerFactory(){
		try (InputStream in = CustomMessageHandlerFactory.class.getResourceAsStream("handler.properties")) {
			properties.load(in);
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
	}
	
	public static CustomMessageHandlerFactory getFactory(){
		
		if(factory == null){
			factory = new CustomMessageHandlerFactory();
		}
		return factory; 
	}
	
	public void handle(Context context, Message message){
		CustomMessageHandler handler = getMessageHandler(message.getType());
		if(handler != null){
			handler.handle(context,MessageUtil.transform(message));
		}
	 
	}
	
	public  CustomMessageHandler getMessageHandler(String msgType){
		
		// Any failure, including a type with no entry, caches nothing, so null is returned and
		// creation is tried again on the next call.
		if(handlers.get(msgType) == null){
			try {
				handlers.put(msgType, (CustomMessageHandler)Class.forName(properties.getProperty(msgType)).newInstance());
			} catch (Exception e) { }
		}
	
		return handlers.get(msgType);  
	}
}
