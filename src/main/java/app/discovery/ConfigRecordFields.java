/*
 * Shared field descriptors holding only a wire type and id: three struct entries (type 12) with
 * ids 0, 1 and 1, and one string entry (type 11) with id 1.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class ConfigRecordFields implements Serializable{

	public static final TField outerField = new TField("", (byte)12, (short)0);
	
	public static final TField endpointField = new TField("", (byte)12, (short)1);
	
	public static final TField serviceField = new TField("", (byte)12, (short)1);
	
	public static final TField nameField = new TField("", (byte)11, (short)1);
}
