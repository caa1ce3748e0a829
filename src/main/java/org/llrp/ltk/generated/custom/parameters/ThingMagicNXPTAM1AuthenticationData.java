package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedByteArray;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * ThingMagic NXP TAM1 authentication access command, carried as a Custom parameter with vendor
 * identifier 26554 and subtype 153.
 */
public class ThingMagicNXPTAM1AuthenticationData extends Custom implements AccessCommandOpSpec {

	public static final int PARAMETER_SUBTYPE = 153;
	private static final Logger LOGGER = Logger.getLogger(ThingMagicNXPTAM1AuthenticationData.class);
	//Data fields
	protected UnsignedByte authentication;
	protected UnsignedByte cSI;
	protected UnsignedByte keyID;
	protected UnsignedByte keyLength;
	protected UnsignedByteArray key;

	//Parameter and choice fields
	private List<Custom> customList=new LinkedList<Custom>();
	/**
	 * Constructor for Custom
	 */
	public ThingMagicNXPTAM1AuthenticationData() {
		super();
		// The header constants are set so that an object built empty or from XML still encodes a
		// routable Custom header.
		this.vendorIdentifier=new UnsignedInteger(26554);
		this.parameterSubtype=new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor for Custom
	 * @param element - Element containing Custom 
	 * @throws InvalidLLRPMessageException 
	 */
	public ThingMagicNXPTAM1AuthenticationData(Element element) throws InvalidLLRPMessageException {
		super();
		// The XML form holds only the data fields, so the vendor identifier and subtype have to be
		// set here before decoding.
		this.vendorIdentifier=new UnsignedInteger(26554);
		this.parameterSubtype=new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	
	/**
	 * Constructor for Custom
	 * @param custom - Custom parameter to decode from its binary representation
	 */
	public ThingMagicNXPTAM1AuthenticationData(Custom custom) {
		// Re-encodes the generic Custom and reparses it, so that its payload fills the typed
		// fields. The vendor identifier and subtype are read from the payload.
		decodeBinary(custom.encodeBinary());
	}
	
	/**
	 * Constructor for Custom
	 * @param binary - binary representation of Custom 
	 */
	public ThingMagicNXPTAM1AuthenticationData(LLRPBitList binary) {
		super();
		decodeBinary(binary);
	}

	
	/**
	 * sets the binary representation of the parameter specific fields
	 * @return LLRPBitList - specific part only
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		// The order here is the wire layout and must match decodeBinarySpecific. It is the vendor
		// identifier, subtype, four single-byte fields, the key array, then any Custom parameters.
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null){
			LOGGER.warn( " vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null){
			LOGGER.warn( " parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (authentication == null){
			LOGGER.warn( " authentication not set");
		}
		resultBits.append(authentication.encodeBinary());
		if (cSI == null){
			LOGGER.warn( " cSI not set");
		}
		resultBits.append(cSI.encodeBinary());
		if (keyID == null){
			LOGGER.warn( " keyID not set");
		}
		resultBits.append(keyID.encodeBinary());
		if (keyLength == null){
			LOGGER.warn( " keyLength not set");
		}
		// keyLength and the key array's own count prefix are written separately. Nothing here
		// checks that the two agree.
		resultBits.append(keyLength.encodeBinary());
		if (key == null){
			LOGGER.warn( " key not set");
		}
		resultBits.append(key.encodeBinary());
		if (customList == null){
			LOGGER.info( " customList not set");
		}
				for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}
	
	/**
	 * Encodes XML portion of the Parameter
	 * @return Element
	 */
	@Override
	public Content encodeXML(String elementName,Namespace namespace) {

		// Every child is written under the ThingMagic extension namespace, whatever namespace the
		// caller passes.
		Namespace thingMagicParamNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(elementName, thingMagicParamNamespace);

		
		//data fields according to configuration
		if (authentication == null){
			LOGGER.warn( " authentication not set");
			throw new MissingParameterException( " authentication not set");
		}
			element.addContent(authentication.encodeXML("Authentication",thingMagicParamNamespace));  
		if (cSI == null){
			LOGGER.warn( " cSI not set");
			throw new MissingParameterException( " cSI not set");
		}
			element.addContent(cSI.encodeXML("CSI",thingMagicParamNamespace));  
		if (keyID == null){
			LOGGER.warn( " keyID not set");
			throw new MissingParameterException( " keyID not set");
		}
			// The element name "keyID" starts in lower case, unlike its siblings. decodeXML looks
			// it up with the same spelling, so the two must change together.
			element.addContent(keyID.encodeXML("keyID",thingMagicParamNamespace));  
		if (keyLength == null){
			LOGGER.warn( " keyLength not set");
			throw new MissingParameterException( " keyLength not set");
		}
			element.addContent(keyLength.encodeXML("KeyLength",thingMagicParamNamespace));  
		if (key == null){
			LOGGER.warn( " key not set");
			throw new MissingParameterException( " key not set");
		}
			element.addContent(key.encodeXML("Key",thingMagicParamNamespace));  
		
		//parameter fields according to configuration
		if (customList==null){
			LOGGER.info("customList not set");
		}
		else{
			for (Custom field : customList) { 
				// Each nested parameter is named by its class name with the package prefix
				// removed.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""),thingMagicParamNamespace));
			}
		}

		return element;
	}

	/**
	 * sets the specific parameter content from a binary LLRP content
	 * @param binary - specific part of LLRP message containing this parameter
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		
		// position is a bit offset from the start of the vendor-specific part.
		int position = 0;
		vendorIdentifier = 
			new UnsignedInteger(binary.subList(position,UnsignedInteger.length()));
		position = position + UnsignedInteger.length(); 
		parameterSubtype = 
			new UnsignedInteger(binary.subList(position,UnsignedInteger.length()));
		position = position + UnsignedInteger.length(); 
		authentication = 
			new UnsignedByte(binary.subList(position,UnsignedByte.length()));
		position = position + UnsignedByte.length(); 
		cSI = 
			new UnsignedByte(binary.subList(position,UnsignedByte.length()));
		position = position + UnsignedByte.length(); 
		keyID = 
			new UnsignedByte(binary.subList(position,UnsignedByte.length()));
		position = position + UnsignedByte.length(); 
		keyLength = 
			new UnsignedByte(binary.subList(position,UnsignedByte.length()));
		position = position + UnsignedByte.length(); 
		// This peeks at the key's 16-bit element count without advancing. The UnsignedByteArray
		// slice that follows starts at the same position and includes the count.
		int arraySize = (new UnsignedShort(binary.subList(position, UnsignedShort.length()))).toShort();
		// The total bit length is the 16-bit prefix plus count × the element bit length. For
		// example, a 16-element key of 8-bit elements takes 16 + 128 = 144 bits.
		int tempLength = UnsignedShort.length() + (arraySize * UnsignedByteArray.length());
		// The key length used here comes only from the array's own prefix. The keyLength byte
		// decoded above does not affect it.
		key = new UnsignedByteArray(binary.subList(position, tempLength));
		position = position + tempLength;
		// Moves position up to the next whole byte, so that any parameters after it start on an
		// 8-bit boundary.
		if((tempLength % 8) > 0 ) {
			position= position + 8 -(tempLength%8);
		}
		customList = new LinkedList<Custom>();
		// trailing Custom parameters are parsed and kept in customList
		while (position < binary.length()) {
			// Reads past the nested header's type field. Only the length that follows is used.
			new SignedShort(binary.subList(position + 6, 10));
			// The 16-bit length at header offset 16 counts the whole nested parameter in bytes.
			// Multiplying by 8 turns it into bits.
			int tempByteLength = (new UnsignedShort(binary.subList(position + 16, 16))).toShort();
			tempLength = tempByteLength * 8;
			// A length of zero would never advance position, so it is rejected to end the loop.
			if (tempLength <= 0) {
				throw new IllegalArgumentException("invalid Custom parameter length " + tempByteLength);
			}
			customList.add(new Custom(binary.subList(position,tempLength)));
			position = position + tempLength;
			} 

	}	
	/**
	 * sets the specific parameter content from a XML element
	 * @param element XML Element
	 * @throws InvalidLLRPMessageException 
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException { 
			
		Element temp;
			
		// Absent children are skipped without error, so missing fields remain null until encodeXML
		// reports them.
		temp = element.getChild("Authentication", element.getNamespace()); 
		if (temp != null) { 
			authentication = new UnsignedByte(temp);
		}
		temp = element.getChild("CSI", element.getNamespace()); 
		if (temp != null) { 
			cSI = new UnsignedByte(temp);
		}
		// The child name must match the lower-case "keyID" that encodeXML writes.
		temp = element.getChild("keyID", element.getNamespace()); 
		if (temp != null) { 
			keyID = new UnsignedByte(temp);
		}
		temp = element.getChild("KeyLength", element.getNamespace()); 
		if (temp != null) { 
			keyLength = new UnsignedByte(temp);
		}
		temp = element.getChild("Key", element.getNamespace()); 
		if (temp != null) { 
			key = new UnsignedByteArray(temp);
		}
		// The list is always replaced on decode. An element with no Custom children gives an empty
		// list.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",element.getNamespace());
		if (tempList != null && !tempList.isEmpty()) {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
		else {
			LOGGER.info("ThingMagicNXPTAM1AuthenticationData misses non optional parameter of type customList");
		}

	}
	/**
	 * set authentication
	 * @param UnsignedByte - authentication 
	*/
	public void setAuthentication(UnsignedByte authentication) {
		this.authentication=authentication;
	}

	/**
	 * set cSI
	 * @param UnsignedByte - cSI 
	*/
	public void setCSI(UnsignedByte cSI) {
		this.cSI=cSI;
	}

	/**
	 * set keyID
	 * @param UnsignedByte - keyID 
	*/
	public void setkeyID(UnsignedByte keyID) {
		this.keyID=keyID;
	}

	/**
	 * set keyLength
	 * @param UnsignedByte - keyLength 
	*/
	public void setKeyLength(UnsignedByte keyLength) {
		this.keyLength=keyLength;
	}

	/**
	 * set key
	 * @param UnsignedByteArray - key 
	*/
	public void setKey(UnsignedByteArray key) {
		this.key=key;
	}

	/**
	 * set customList
	 * @param Custom - customList
	*/
	public void setCustomList(List<Custom> customList) {
		this.customList=customList;
	}

	/**
	 * returns authentication.
	 * @return UnsignedByte - authentication 
	 */
	public UnsignedByte getAuthentication() {
		return authentication;
	}
	/**
	 * returns cSI.
	 * @return UnsignedByte - cSI 
	 */
	public UnsignedByte getCSI() {
		return cSI;
	}
	/**
	 * returns keyID.
	 * @return UnsignedByte - keyID 
	 */
	public UnsignedByte getkeyID() {
		return keyID;
	}
	/**
	 * returns keyLength.
	 * @return UnsignedByte - keyLength 
	 */
	public UnsignedByte getKeyLength() {
		return keyLength;
	}
	/**
	 * returns key.
	 * @return UnsignedByteArray - key 
	 */
	public UnsignedByteArray getKey() {
		return key;
	}
	/**
	 * returns customList.
	 * @return List<Custom> - customList
	 */
	public List<Custom> getCustomList() {
		return customList;
	}

	/**
	 * adds a Custom to the list of Custom
 	 */
	public void addToCustomList(Custom custom) {
		// Recreates the list if it was set to null.
		if (this.customList == null){
				this.customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}


	/**
	 * returns XML length of this Parameter.
	 * @return Integer
	 */
	public static Integer length() {
		return 0; 
	}

	/**
	 * returns the name of this Parameter.
	 * @return Name of Parameter
	 */
	@Override
	public String getName() {
		
		
		return ("$parameter.Name"); 
		
		
		
	}

}
