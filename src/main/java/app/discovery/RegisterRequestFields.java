/*
 * Field descriptors holding only a wire type and id: a struct (type 12) with id 0, a list (type
 * 15) with id 1 and a struct with id 1.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class RegisterRequestFields implements Serializable{

	public static final TField outerField = new TField("", (byte)12, (short)0);
	
	public static final TField namesField = new TField("", (byte)15, (short)1);
	
	public static final TField endpointField = new TField("", (byte)12, (short)1);
}
