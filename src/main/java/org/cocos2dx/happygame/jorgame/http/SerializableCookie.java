package org.cocos2dx.happygame.jorgame.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A wrapper for {@link Cookie} that implements {@link java.io.Serializable} in
 * order to be persisted in a {@link java.io.ObjectOutputStream}.
 */
/**
 * 序列化Cookie
 * 
 * 
 */
public class SerializableCookie implements Serializable {

	/** Default serial version id. */
	private static final long serialVersionUID = 6374381828722046732L;

	/** Wrapped object. */
	private final transient Cookie cookie;
	/** Specific implementation to fix deserialization. */
	private transient BasicClientCookie clientCookie;

	/**
	 * Constructor.
	 * 
	 * @param cookie
	 *            Cookie to be persisted.
	 */
	public SerializableCookie(final Cookie cookie) {
		this.cookie = cookie;
	}

	/**
	 * Get the real cookie.
	 * 
	 * @return a {@link Cookie}.
	 */
	public Cookie getCookie() {
		Cookie bestCookie = this.cookie;
		if (this.clientCookie != null) {
			bestCookie = this.clientCookie;
		}
		return bestCookie;
	}

	/**
	 * Serializes basic cookie plus cookie specific values.
	 * 
	 * @param out
	 *            Output stream.
	 * @throws IOException
	 *             IO exception on serialization error.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.writeObject(this.cookie.getName());
		out.writeObject(this.cookie.getValue());
		out.writeObject(this.cookie.getComment());
		out.writeObject(this.cookie.getDomain());
		out.writeObject(this.cookie.getExpiryDate());
		out.writeObject(this.cookie.getPath());
		out.writeInt(this.cookie.getVersion());
		out.writeBoolean(this.cookie.isSecure());
	}

	/**
	 * Deserializes basic cookie plus specific values and define a specific cookie
	 * that will encapsulate them.
	 * 
	 * @param in
	 *            Input stream.
	 * @throws IOException
	 *             IO exception on deserialization error.
	 * @throws ClassNotFoundException
	 */
	private void readObject(final ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		final String name = (String) in.readObject();
		final String value = (String) in.readObject();
		this.clientCookie = new BasicClientCookie(name, value);
		this.clientCookie.setComment((String) in.readObject());
		this.clientCookie.setDomain((String) in.readObject());
		this.clientCookie.setExpiryDate((Date) in.readObject());
		this.clientCookie.setPath((String) in.readObject());
		this.clientCookie.setVersion(in.readInt());
		this.clientCookie.setSecure(in.readBoolean());
	}
}
