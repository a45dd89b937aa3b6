/*
 * Typed server parameter whose currentValue starts equal to value; a null type throws an Error,
 * not an exception.
 */
package unnamed;

import com.belranix.android.connector.serverconfiguration.ServerParamType;

public class ServerParam {
	public ServerParamType type;
	public Object value;
	public Object currentValue;
	
	public ServerParam(ServerParamType type, Object value) {
		if(type == null) 
		{
			throw new Error("cannot have nulls as type!");	
		}
		this.type = type;
		this.value = value;
		this.currentValue = value;
	}
	
	
	
}
