/*
 * Holds one flow step together with its mapping paths, package details, visit counters, display
 * text and mock type, and converts it to and from IData through IDataCodable. An instance is built
 * either from a FlowElement plus optional mapping paths, or by setIData from a document keyed by
 * InstWrap.ename of each InstToken, and getIData writes the same keys back. equals treats a
 * positive ID as identity and otherwise matches on flowType plus whichever fields are set on the
 * receiving side. visited and the counter setters change the counts in place.
 */
package wm.bci.stats;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.util.coder.IDataCodable;

public class Instruction implements IDataCodable{
	
	

	/**
	 * A positive value acts as identity in equals; the default 0 and the -1 used by
	 * ghostPlaceHolder never take that shortcut.
	 */
	public int ID;
	public String flowType;
	public String packageName;
	public String isSystemPackage;
	public String packageVersion;
	public String NSName;
	public String serviceName;
	public String serviceType;
	public String currentPath;
	public String mapPathString;
	public String fromPathString;
	public String toPathString;
	
	
	
	@Override
	public int hashCode() {
		// equals matches on a positive ID alone and skips the fields that are null on this side,
		// so equal instructions can differ in every field, and no field can take part in the hash.
		return 1;
	}

	/**
	 * Example: a receiver with ID 0, a flowType, and every other compared field null matches any
	 * Instruction of the same flowType, so the result can depend on which instance receives the
	 * call.
	 */
	@Override
	public boolean equals(Object obj) {
	
		// A null flowType on the receiving side throws inside the condition and the catch turns
		// that into false; a null other.flowType just fails the equals test.
		try{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Instruction other = (Instruction) obj;
			// A positive ID alone identifies the instruction
			if(this.ID>0 && this.ID == other.ID)
				return  true;
			// Fields that are null on this side are not compared
			if ((flowType.equals(other.flowType)) 
				&& (NSName == null || NSName.equals(other.NSName))
				&& (packageName == null || packageName.equals(other.packageName))
				&& (currentPath == null || currentPath.equals(other.currentPath))
				&& (serviceName == null || serviceName.equals(other.serviceName))
				&& (mapPathString == null || mapPathString.equals(other.mapPathString))
				&& (fromPathString == null || fromPathString.equals(other.fromPathString))
				&& (toPathString == null || toPathString.equals(other.toPathString))
				)
				return true;
		}catch(Exception e){
			
		}
		return false;
	}


	/**
	 * Leaves out the package fields and the three path strings; the counters are printed as
	 * stored, zero included.
	 */
	@Override
	public String toString() {
		return "Instruction [ID=" + ID + ", flowType=" + flowType + ",\n packageName=" + packageName + ", NSName=" + NSName + ","
				+ "\n serviceName=" + serviceName + ", serviceType=" + serviceType + ","
				+ "\n currentPath="	+ currentPath + ",\n visitCount=" + visitCount + ",childCount=" + childCount + ",visitedChildCount="+visitedChildCount
				+ ",displayText="+displayText
				+ ",\n mockType="+mockType+"]";
	}

	public Instruction(){}
	/**
	 * ID, flowType and NSName come from the node, and currentPath is built by whichever
	 * FlowPathInfo is current when this runs. Each null path argument leaves its string null,
	 * which equals then skips.
	 */
	public Instruction(FlowElement node,String serviceName, MapWmPathInfo fromPath, MapWmPathInfo toPath, MapWmPathInfo mapPath) {
		//Don't really like having this class aware of wM structure
		this.ID = node.getID();
		this.flowType = node.getFlowType();
		this.NSName = node.getNSName();
		this.currentPath = FlowPathInfo.current().createPath(node);
		this.serviceName = serviceName;

		this.fromPathString = (fromPath != null )?fromPath.getPathString() : null;
	
		this.toPathString = (toPath != null )?toPath.getPathString() : null;

		this.mapPathString = (mapPath != null )?mapPath.getPathString() : null;

	}
	

	
	/**
	 * Fills the same fields as the FlowElement constructor, but takes ID, flowType, NSName and
	 * currentPath as given and turns each path into its string through the path setters.
	 */
	@Deprecated
	public Instruction(int ID, String flowType, String NSName,
			String serviceName, int iDataIndex, String currentPath,
			MapWmPathInfo fromPath, MapWmPathInfo toPath, MapWmPathInfo mapPath) {
		this.ID = ID;
		this.flowType = flowType;
		this.NSName = NSName;
		this.serviceName = serviceName;
		this.currentPath = currentPath;
		setFromPath(fromPath);
		setToPath(toPath);
		setMapPath(mapPath);
	}
	
	/**
	 * With ID -1 and every other compared field null, the placeholder equals any Instruction whose
	 * flowType is the Ghost token name when it receives the call.
	 */
	public static  Instruction ghostPlaceHolder(){
		return new Instruction().setID(-1).setFlowType(InstToken.Ghost.name());
		
	}
	/**
	 * The counters are boxed and start at 0; visited adds one per call.
	 */
	public Long visitCount = 0L;
	public String displayText ;
	public Long childCount = 0L;
	public Long visitedChildCount = 0L;
	public void visited(){
		visitCount = (visitCount + 1);
	}
	
	@Override
	public void setIData(IData idata) {
		IDataCursor idc = idata.getCursor();
                // The ID is read as a string and parsed, so a missing or non-numeric ID throws
                // NumberFormatException before any other field is set.
                setID(Integer.parseInt(IDataUtil.getString(idc,InstWrap.ename(InstToken.ID)))) ;


		setFlowType(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.Type)));
		setNSName(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.NSName)));
		setCurrentPath(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.currentPath)));
		setPackageName(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.packageName)));
		setIsSystemPackage(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.isSystemPackage)));
		setPackageVersion(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.packageVersion)));
		
		setServiceName(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.serviceName)));
		setServiceType(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.serviceType)));
		// The third argument is the default, so a counter key that is absent, as getIData leaves
		// it below 1, reads back as 0.
		setVisitCount(IDataUtil.getLong(idc,
				InstWrap.ename(InstToken.visitCount),0));
		setMapPathString(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.mapPathString)));
		setToPathString(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.toPathString)));
		setFromPathString(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.fromPathString)));
		setDisplayText(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.displayText)));
		setChildCount(IDataUtil.getLong(idc,
				InstWrap.ename(InstToken.childCount),0));
		setVisitedChildCount(IDataUtil.getLong(idc,
				InstWrap.ename(InstToken.visitedChildCount),0));
		
		setMockType(IDataUtil.getString(idc,
				InstWrap.ename(InstToken.mockType)));
		
		
		
		// The cursor is released only after every key has been read.
		idc.destroy();

	}

	@Override
	public IData getIData() {
		// Each field goes under the same key that setIData reads, so getIData followed by setIData
		// restores the instance.
		IData data = IDataFactory.create(new Object[][] {
				{ InstWrap.ename(InstToken.ID), ID } ,
				{ InstWrap.ename(InstToken.Type), this.flowType } ,
				{ InstWrap.ename(InstToken.NSName), this.NSName } ,
				{ InstWrap.ename(InstToken.currentPath), this.currentPath },
				{ InstWrap.ename(InstToken.packageName), this.packageName },
				{ InstWrap.ename(InstToken.isSystemPackage), this.isSystemPackage },
				{ InstWrap.ename(InstToken.packageVersion), this.packageVersion },
				{ InstWrap.ename(InstToken.serviceName), this.serviceName },
				{ InstWrap.ename(InstToken.serviceType), this.serviceType },
				{ InstWrap.ename(InstToken.visitCount), this.visitCount },
				{ InstWrap.ename(InstToken.mapPathString), this.mapPathString },
				{ InstWrap.ename(InstToken.toPathString),  this.toPathString },
				{ InstWrap.ename(InstToken.fromPathString),  this.fromPathString },
				{ InstWrap.ename(InstToken.displayText),  this.displayText },
				{ InstWrap.ename(InstToken.childCount),  this.childCount },
				{ InstWrap.ename(InstToken.visitedChildCount),  this.visitedChildCount },
				{ InstWrap.ename(InstToken.mockType),  this.mockType }
				
		});
		
			// Counters below one are left out of the output
			IDataCursor cursor = data.getCursor();
			// A removed counter reads back as 0 through the defaults in setIData, so a round trip
			// keeps its value.
			if(this.visitCount < 1)	
				IDataUtil.remove(cursor, InstWrap.ename(InstToken.visitCount));
			if(this.childCount < 1)	
				IDataUtil.remove(cursor, InstWrap.ename(InstToken.childCount));
			if(this.visitedChildCount < 1)	
				IDataUtil.remove(cursor, InstWrap.ename(InstToken.visitedChildCount));
			cursor.destroy();
		
		return data;
	}

	
	/**
	 * The first five setters return this so calls can chain, as ghostPlaceHolder does; the others
	 * return nothing.
	 */
	public Instruction setID(int ID) {
                this.ID = ID;
				return this;
        }

	public Instruction setFlowType(String flowType) {

				this.flowType = flowType;
				return this;
	}

	public Instruction setPackageName(String packageName) {
				this.packageName = packageName;
				return this;
	}

	public Instruction setIsSystemPackage(String isSystemPackage) {
				this.isSystemPackage = isSystemPackage;
				return this;
	}

	public Instruction setPackageVersion(String packageVersion) {
				this.packageVersion = packageVersion;
				return this;
	}

	
	public void setNSName(String nSName) {
		NSName = nSName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	/**
	 * Keeps only the path string of the MapWmPathInfo, or null when none is given.
	 */
	public void setMapPath(MapWmPathInfo mapPath) {
		this.mapPathString = (mapPath != null )?mapPath.getPathString() : null;
	}
	public void setMapPathString(String mapPathString) {
		this.mapPathString = mapPathString ;
	}

	public void setFromPath(MapWmPathInfo fromPath) {
		this.fromPathString = (fromPath != null)?fromPath.getPathString() : null;
	}
	public void setFromPathString(String fromPathString) {
		this.fromPathString = fromPathString ;
	}

	public void setToPath(MapWmPathInfo toPath) {
		this.toPathString = (toPath != null )?toPath.getPathString() : null;
	}
	public void setToPathString(String toPathString) {
		this.toPathString = toPathString ;
	}

	/**
	 * getIData compares each counter with 1 by unboxing it, so these setters are expected to get a
	 * value, not null.
	 */
	public void setVisitCount(Long visitCount) {
		this.visitCount = visitCount;
	}

	public void setDisplayText( String displayText) {
		this.displayText = displayText;
	}

	public void setChildCount(Long childCount) {
		this.childCount = childCount;
	}

	public void setVisitedChildCount(Long visitedChildCount) {
		this.visitedChildCount = visitedChildCount;
	}

	/**
	 * Carried through setIData, getIData and toString, but not compared in equals.
	 */
	public String mockType;

	public void setMockType(String mockType) {
		this.mockType = mockType;
	}


}
