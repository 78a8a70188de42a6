/*
 * Field descriptors holding only a wire type and id: one struct (type 12) and two lists (type 15),
 * all with id 0.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class DiscoveryFieldTypes implements Serializable{

	public static final TField outerField = new TField("", (byte)12, (short)0);
	
	public static final TField listField = new TField("", (byte)15, (short)0);
	
	public static final TField namesField = new TField("", (byte)15, (short)0);
}
