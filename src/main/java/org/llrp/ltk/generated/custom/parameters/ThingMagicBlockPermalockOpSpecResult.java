/*
 * Holds a result code, an op-spec ID and a permalockStatus word array, plus trailing Custom
 * parameters, and converts them between the LLRP bit encoding and a JDOM element.
 * encodeBinarySpecific and decodeBinarySpecific walk the same order: the header, result, opSpecID,
 * permalockStatus, then the customs. A change to either method must be made to both. The setters
 * or decodeXML fill the fields that encodeXML then requires.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomTagOpSpecResultType;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray_HEX;

/**
 * Reported as an AccessCommandOpSpecResult with PARAMETER_SUBTYPE 22, under the same
 * vendorIdentifier value as the op-spec class beside it.
 */
public class ThingMagicBlockPermalockOpSpecResult extends Custom implements AccessCommandOpSpecResult{
	
	public static final int PARAMETER_SUBTYPE = 22;
	private static final Logger LOGGER = Logger.getLogger(ThingMagicBlockPermalockOpSpecResult.class);
	
	protected ThingMagicCustomTagOpSpecResultType result;
	protected UnsignedShort opSpecID;
	protected UnsignedShortArray_HEX permalockStatus;
	private List<Custom> customList = new LinkedList<Custom>();


	/**
	 * Only the header is preset; result, opSpecID and permalockStatus stay null until set.
	 */
	public ThingMagicBlockPermalockOpSpecResult() {
		vendorIdentifier = new UnsignedInteger( 0x000067ba );
		parameterSubtype = new UnsignedInteger( PARAMETER_SUBTYPE );
	}
	
	/**
	 * The header is set first because decodeXML assigns only result, opSpecID, permalockStatus and
	 * customList.
	 */
	public ThingMagicBlockPermalockOpSpecResult( Element element) throws InvalidLLRPMessageException {
		vendorIdentifier = new UnsignedInteger( 0x000067ba );
		parameterSubtype = new UnsignedInteger( PARAMETER_SUBTYPE );
		decodeXML( element);
	}
	
	/**
	 * The header values are not preset here; decodeBinarySpecific reads them from the re-encoded
	 * bits of the given Custom.
	 */
	public ThingMagicBlockPermalockOpSpecResult( Custom custom) {
		decodeBinary( custom.encodeBinary());
	}
	
	public ThingMagicBlockPermalockOpSpecResult( LLRPBitList list) {
		decodeBinary( list);
	}
	
	
	/**
	 * The field order must match decodeBinarySpecific; a null field is only logged before its
	 * append is attempted.
	 */
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		if(vendorIdentifier == null){
			LOGGER.warn( " vendorIdentifier not set");
		}
		resultBits.append( vendorIdentifier.encodeBinary());
		
		if(parameterSubtype == null){
			LOGGER.warn( " parameterSubtype not set");
		}
		resultBits.append( parameterSubtype.encodeBinary());
		
		if(result == null){
			LOGGER.warn( " result not set");
		}
		resultBits.append( result.encodeBinary());
		
		if(opSpecID == null){
			LOGGER.warn( " opSpecID not set");
		}
		resultBits.append( opSpecID.encodeBinary());
		
		if(permalockStatus == null){
			LOGGER.warn( " permalockStatus not set");
		}
		resultBits.append( permalockStatus.encodeBinary());
		
		if(customList == null){
			LOGGER.info( " customList not set");
		}
		for(Custom field : customList){
			resultBits.append( field.encodeBinary());
		}
		
		return resultBits;
	}
	
	/**
	 * The caller's namespace is ignored in favour of the fixed "thingmagic" one; Result, OpSpecID
	 * and PermalockStatus are checked in that order, and the first null one throws
	 * MissingParameterException.
	 */
	public Content encodeXML(String name, Namespace namespace) {
		namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/" );
		Element element = new Element( name, namespace);
		if(this.result == null){
			LOGGER.warn( " result not set");
			throw new MissingParameterException( " result not set");
		}
		element.addContent( this.result.encodeXML( "Result", namespace));
		if(this.opSpecID == null){
			LOGGER.warn( " opSpecID not set");
			throw new MissingParameterException( " opSpecID not set");
		}
		element.addContent( this.opSpecID.encodeXML( "OpSpecID", namespace));
		if(this.permalockStatus == null){
			LOGGER.warn( " permalockStatus not set");
			throw new MissingParameterException( " permalockStatus not set");
		}
		element.addContent( this.permalockStatus.encodeXML( "PermalockStatus", namespace));
		if(this.customList == null){
			LOGGER.info("customList not set");
		} else { 
			for(Custom field:this.customList){
				element.addContent( field.encodeXML(
						field.getClass().getName().replaceAll( 
								field.getClass().getPackage().getName()+".", ""), namespace));
			}
		}
		return element;
	}

	/**
	 * Advances a bit cursor through the fixed fields, then the count-prefixed array, then the
	 * padding, then the customs.
	 */
	protected void decodeBinarySpecific( LLRPBitList binary) {
		int position = 0;
		vendorIdentifier = new UnsignedInteger( binary.subList( position, UnsignedInteger.length()));
		position = position + UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger( binary.subList( position, UnsignedInteger.length()));
		position = position + UnsignedInteger.length();
		result = new ThingMagicCustomTagOpSpecResultType( binary.subList( position, ThingMagicCustomTagOpSpecResultType.length()));
		position = position + ThingMagicCustomTagOpSpecResultType.length();
		opSpecID = new UnsignedShort( binary.subList( position, UnsignedShort.length()));
		position = position + UnsignedShort.length();
		// array prefixed by its element count
		int charLength = new UnsignedShort( binary.subList( position, UnsignedShort.length())).toShort();
		// The count prefix plus every element; if both widths are 16 bits, a count of 2 gives 16 +
		// 32 = 48 bits, already byte aligned.
		int tempLength = UnsignedShort.length() + (UnsignedShortArray_HEX.length() * charLength);
		permalockStatus = new UnsignedShortArray_HEX( binary.subList(position, tempLength));
		position = position + tempLength;
		// pad to the next byte boundary
		if(tempLength%8>0){ 
			// A slice of 20 bits would skip 8 - 4 = 4 padding bits; one of 48 bits skips none.
			position = position + (8-(tempLength%8)); 
		}
		customList = new LinkedList<Custom>();
		// Each pass reads one Custom whose byte length sits 16 bits into it, until the input is
		// used up.
		while(position < binary.length()){
			SignedShort custReserved1 = new SignedShort( binary.subList( position+6, 10));
			int custLength1 = new UnsignedShort( binary.subList( position+16, 16)).toShort();
			tempLength = custLength1 * 8;//length in bytes => length in bit                                                                       
			// Rejecting a length of zero or less keeps position moving forward; rejecting one past
			// the remaining bits keeps subList within the input.
			if(tempLength <= 0 || tempLength > binary.length() - position){
				throw new IllegalArgumentException( "invalid Custom parameter length: " + custLength1);
			}
			// Each parsed Custom is kept in customList.
			Custom custom = new Custom( binary.subList( position, tempLength));
			customList.add( custom);
			position = position + tempLength;
		}
	}

	/**
	 * A child that is absent leaves its field unchanged; customList is replaced even when no
	 * "Custom" children exist, and only the element's own namespace is searched.
	 */
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp = element.getChild( "Result", element.getNamespace());
		if(temp != null){
			result = new ThingMagicCustomTagOpSpecResultType( temp);
		}
		temp = element.getChild( "OpSpecID", element.getNamespace());
		if(temp != null){
			opSpecID = new UnsignedShort( temp);
		}
		temp = element.getChild( "PermalockStatus", element.getNamespace());
		if(temp != null){
			permalockStatus = new UnsignedShortArray_HEX( temp);
		}
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren( "Custom", element.getNamespace());
		if(tempList!=null && !tempList.isEmpty()){
			Iterator<Element> iter = tempList.iterator();
			while(iter.hasNext()){
				customList.add( new Custom( iter.next()));
				LOGGER.debug( "adding Custom to customList ");
			}
		} else {
			LOGGER.info("ThingMagicBlockPermalockOpSpecResult misses non optional parameter of type customList");
		}
	}
	

	public void setResult(ThingMagicCustomTagOpSpecResultType result){
		this.result = result;
	}
	
	public void setOpSpecID(UnsignedShort opSpecID){
		this.opSpecID = opSpecID;
	}
	
	public void setPermalockStatus(UnsignedShortArray_HEX permalockStatus){
		this.permalockStatus = permalockStatus;
	}
	
	public void setCustomList(List<Custom> customList){
		this.customList = customList;
	}
	
	public ThingMagicCustomTagOpSpecResultType getResult(){
		return this.result;
	}

	public UnsignedShort getOpSpecID(){
		return this.opSpecID;
	}

	public UnsignedShortArray_HEX getPermalockStatus(){
		return this.permalockStatus;
	}

	public List<Custom> getCustomList(){
		return this.customList;
	}

	/**
	 * Guards against a null list left by setCustomList.
	 */
	public void addToCustomList(Custom custom){
		if(customList == null){
			customList = new LinkedList<Custom>();
		}
		customList.add( custom);
	}
	
	static public Integer length() { 
		return 0; 
	}
	
	public String getName() { return "$parameter.Name"; }
}
