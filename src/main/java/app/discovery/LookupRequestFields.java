/*
 * Field descriptors holding only a wire type and id: two structs (type 12) with id 0 and one
 * string (type 11) with id 1.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class LookupRequestFields implements Serializable{

	public static final TField outerField = new TField("", (byte)12, (short)0);
	
	public static final TField innerField = new TField("", (byte)12, (short)0);
	
	public static final TField nameField = new TField("", (byte)11, (short)1);
}
