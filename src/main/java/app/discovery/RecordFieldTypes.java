/*
 * Field descriptors holding only a wire type and id: a bool (type 2), two strings (type 11) and a
 * struct (type 12), all using id 1.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class RecordFieldTypes implements Serializable{

	public static final TField flagField = new TField("", (byte)2, (short)1);
	
	public static final TField nameField = new TField("", (byte)11, (short)1);
	
	public static final TField endpointField = new TField("", (byte)12, (short)1);
	
	public static final TField domainField = new TField("", (byte)11, (short)1);
}
