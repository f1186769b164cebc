// Stands in for the android-json-rpc client library (org.alexd.jsonrpc), which no registry serves:
// the protocol versions; the app speaks only JSON-RPC 2.0.
package org.alexd.jsonrpc;

public class JSONRPCParams {

	public enum Versions {
		VERSION_2
	}
}
