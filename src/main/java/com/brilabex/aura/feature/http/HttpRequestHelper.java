/*
 * Holds the settings of one HTTP request for other code to read: target host and script, ordered
 * query and header name-value pairs, an optional body, and flags and integer codes, each set and
 * read through plain accessors with no checks.
 */
package com.brilabex.aura.feature.http;

import java.util.ArrayList;

/**
 * class used when we need to send http request, or post
 */
public class HttpRequestHelper {

	/**
	 * Host, script and body stay null until their setters run; unset flags read false and unset
	 * integers read 0.
	 */
	private String host;
	private String script;
	/**
	 * Entries keep insertion order and duplicates, since addVariable only appends; getVariables
	 * returns this same list, so edits made through it change this request.
	 */
	private ArrayList<Variable> variables = new ArrayList<>();
	/**
	 * Filled by addHeaderVariable in the same way, duplicate names included, and returned live by
	 * getHeaderVariables.
	 */
	private ArrayList<Variable> headerVariables = new ArrayList<>();
	private String body;
	private boolean chunked;
	private boolean packed;
	private int method;
	private int httpType;
	private int id;
	private boolean binaryReceiver;
	private boolean binarySender;
	private boolean synchronous;
	private int ixDataModule;

	/**
	 * Class used for storing variables.
	 */
	static class Variable {

		/**
		 * Both fields are package-visible and mutable, so code in this package can change a pair
		 * after it was added.
		 */
		String name;
		String value;

		public Variable(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public ArrayList<Variable> getVariables() {
		return variables;
	}

	public void addVariable(String name, String value) {
		variables.add(new Variable(name, value));
	}

	public ArrayList<Variable> getHeaderVariables() {
		return headerVariables;
	}

	public void addHeaderVariable(String name, String value) {
		headerVariables.add(new Variable(name, value));
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isChunked() {
		return chunked;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	public boolean isPacked() {
		return packed;
	}

	public void setPacked(boolean packed) {
		this.packed = packed;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getHttpType() {
		return httpType;
	}

	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isBinaryReceiver() {
		return binaryReceiver;
	}

	public void setBinaryReceiver(boolean binaryReceiver) {
		this.binaryReceiver = binaryReceiver;
	}

	public boolean isBinarySender() {
		return binarySender;
	}

	public void setBinarySender(boolean binarySender) {
		this.binarySender = binarySender;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public int getIxDataModule() {
		return ixDataModule;
	}

	public void setIxDataModule(int ixDataModule) {
		this.ixDataModule = ixDataModule;
	}
}
