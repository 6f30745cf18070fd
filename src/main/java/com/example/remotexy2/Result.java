/*
 * Outcome of an operation: a success flag and a message, where Error sets false with the given
 * text and Success sets true with a null message.
 */
package com.example.remotexy2;

//////////////////////////////////////////////////////////////////////////////////////////////// 
//
//  Результат выполнения
//
////////////////////////////////////////////////////////////////////////////////////////////////


public class Result
{

	Result(boolean _result, String _message)
	{
		result = _result;
		message = _message;
	}

	static Result Error(String _message) { return new Result(false, _message); }
	static Result Success() { return new Result(true, null); }
	
	public boolean getResult() { return result; }
	public String getMessage() { return message; }

	boolean result; 
	String message;
}
