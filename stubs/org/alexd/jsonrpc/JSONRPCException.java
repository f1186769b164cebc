// Stands in for the android-json-rpc client library (org.alexd.jsonrpc), which no registry serves:
// a failed call, either the server's "error" member or a transport or parse failure.
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {

	public JSONRPCException(Object error) {
		super(String.valueOf(error));
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
