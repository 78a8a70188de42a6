/*
 * Holds a user id and two name strings, with Thrift descriptors for ids 1 to 3. It gives value
 * equality in which a null field matches only another null field, and a hash that mirrors that
 * rule through per-field presence bits.
 */
package app.discovery;

import java.io.Serializable;

import util.HashBuilder;
import org.apache.thrift.protocol.TField;

public final class UserInfo implements Serializable {
	public String userId;
	public static final TField USER_ID_DESC =
		new TField(
			"", (byte) 11,
			(short) 1
		);
	public String firstName;
	public static final TField FIRST_NAME_DESC =
		new TField(
			"", (byte) 11,
			(short) 2
		);
	public String lastName;
	public static final TField LAST_NAME_DESC =
		new TField(
			"", (byte) 11,
			(short) 3
		);
	/**
	 * Two users are equal only if each of the three fields is either null on both sides or equal
	 * by String.equals.
	 */
	public final boolean equals(Object other) {
		if (other == null)
			return false;
		if (!(other instanceof UserInfo))
			return false;
		UserInfo that = (UserInfo) other;
			
		boolean theseUserId = this.userId != null;
		boolean thoseUserId = that.userId != null;
		if ((theseUserId || thoseUserId) && !(theseUserId && thoseUserId && this.userId.equals(that.userId)))
			return false;
			
		boolean theseFirstName = this.firstName != null;
		boolean thoseFirstName = that.firstName != null;
		if ((theseFirstName || thoseFirstName) && !(theseFirstName && thoseFirstName && this.firstName.equals(that.firstName)))
			return false;
			
		boolean theseLastName = this.lastName != null;
		boolean thoseLastName = that.lastName != null;
		if ((theseLastName || thoseLastName) && !(theseLastName && thoseLastName && this.lastName.equals(that.lastName)))
			return false;
			
		return true;
	}
	
	/**
	 * The presence bit keeps null and non-null fields apart in the hash, matching equals.
	 */
	public final int hashCode() {
		HashBuilder hb = new HashBuilder();
		
		boolean theseUserId = userId != null;
		hb.addBoolean(theseUserId);
		if (theseUserId)
			hb.addObject(userId);
			
		boolean theseFirstName = firstName != null;
		hb.addBoolean(theseFirstName);
		if (theseFirstName)
			hb.addObject(firstName);
			
		boolean theseLastName = lastName != null;
		hb.addBoolean(theseLastName);
		if (theseLastName)
			hb.addObject(lastName);
			
		return hb.hash;
	}
	
	/**
	 * userId is always printed, as "null" when absent; the name fields appear only when they are
	 * set. For example, a user with only userId "u1" and lastName "L" prints UserInfo(userId:u1,
	 * lastName:L).
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer("UserInfo(");
		sb.append("userId:");
		sb.append(this.userId == null ? "null" : this.userId);
		if (firstName != null) {
			sb.append(", ");
			sb.append("firstName:");
			sb.append(this.firstName == null ? "null" : this.firstName);
		}
		
		if (lastName != null) {
			sb.append(", ");
			sb.append("lastName:");
			sb.append(this.lastName == null ? "null" : this.lastName);
		}
		
		sb.append(")");
		return sb.toString();
	}}
