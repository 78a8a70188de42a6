/*
 * Type-and-id field descriptors: string (type 11) and struct (type 12) under id 1, and list (type
 * 15) under id 0.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class LookupReplyFields implements Serializable{

	public static final TField nameField = new TField("", (byte)11, (short)1);
	
	public static final TField endpointField = new TField("", (byte)12, (short)1);
	
	public static final TField namesField = new TField("", (byte)15, (short)0);
}
