/*
 * Represents a vendor-specific LLRP Custom parameter that holds four enable flags, a storage rule
 * and a logging form, followed by any number of nested Custom parameters. It converts between
 * these fields, an LLRP bit list and a JDOM XML element. Binary encoding writes the vendor
 * identifier, the subtype, the four flags, four reserved bits, the two enumerations and then the
 * nested parameters. decodeBinarySpecific reads them back in that same order using a running bit
 * offset. XML encoding throws if any of the six fields is null, while XML decoding leaves absent
 * fields untouched.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * Implementing AccessCommandOpSpecResult lets instances be stored wherever the library expects an
 * access command result.
 */
public class ThingMagicIDSLogMode extends Custom implements  AccessCommandOpSpecResult{
	
	/* Implementation of TLV parameter */
	public static final int PARAMETER_SUBTYPE = 106;
	
	
	
	
	/** LOGGER */
	private static final Logger LOGGER = Logger.getLogger(ThingMagicIDSLogMode.class);


		

	/**
	 * The four flags are encoded and decoded in the order declared here, and a change to that
	 * order breaks compatibility with existing binary data.
	 */
	protected org.llrp.ltk.types.Bit ext1Enable;
	protected org.llrp.ltk.types.Bit ext2Enable;
	protected org.llrp.ltk.types.Bit tempEnable;
	protected org.llrp.ltk.types.Bit battEnable;
	protected org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule storageRule;
	protected org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm loggingForm;
	
	

	
	
	
	
	
	
	
		/** Reserved */
		private org.llrp.ltk.types.BitList reserved0 = new org.llrp.ltk.types.BitList(4);
		/** customList */
		private List<org.llrp.ltk.generated.parameters.Custom> customList = new LinkedList<>();
		
	

	/**
	 * Default Constructor
	 */
	public ThingMagicIDSLogMode() {
				
		// Fixed vendor identifier and subtype values are set here so that encodeBinarySpecific
		// writes them into the header, ahead of the other fields.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		
	}

	/**
	 * Constructs a new ThingMagicIDSLogMode element from XML.
	 * @param xml the XML data source
	 * @throws InvalidLLRPMessageException if the XML data does not
	 *             describe a valid ThingMagicIDSLogMode element.
	 */
	public ThingMagicIDSLogMode(Element xml) throws InvalidLLRPMessageException {
		
		// These values must be set before decodeXML runs, because decodeXML never reads a vendor
		// identifier or subtype from the XML.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		this.decodeXML(xml);
	}

	public ThingMagicIDSLogMode(Custom data) {
		// Converts a generic Custom by encoding it to bits and decoding those bits as this type,
		// so every field comes from the other object's binary form.
		this.decodeBinary(data.encodeBinary());
	}
	
	public ThingMagicIDSLogMode(LLRPBitList data) {
		// In this constructor the vendor identifier and subtype come from the bits rather than
		// from the fixed values set by the other constructors.
		this.decodeBinary(data);
	}
	
	
	
	
	
	@Override
	public LLRPBitList encodeBinarySpecific () {
		LLRPBitList result = new LLRPBitList();
		
		if(this.vendorIdentifier==null) {
		      LOGGER.warn(" vendorIdentifier not set");
		}
		// A null field is only logged; this append then dereferences it, so a null value raises a
		// NullPointerException here instead of producing output.
		result.append(this.vendorIdentifier.encodeBinary());
		
		if(this.parameterSubtype==null) {
		      LOGGER.warn(" parameterSubtype not set");
		}
		result.append(this.parameterSubtype.encodeBinary());
		
	
		if(this.ext1Enable==null) {
		      LOGGER.warn(" ext1Enable not set");
		}
		result.append(this.ext1Enable.encodeBinary());
		
		if(this.ext2Enable==null) {
		      LOGGER.warn(" ext2Enable not set");
		}
		result.append(this.ext2Enable.encodeBinary());
		
		if(this.tempEnable==null) {
		      LOGGER.warn(" tempEnable not set");
		}
		result.append(this.tempEnable.encodeBinary());
		
		if(this.battEnable==null) {
		      LOGGER.warn(" battEnable not set");
		}
		result.append(this.battEnable.encodeBinary());
		
		
	
		// The reserved block sits between the flags and the enumerations, and decoding skips
		// exactly reserved0.length() bits at the same point.
		result.append(this.reserved0.encodeBinary());
		
		if(this.storageRule==null) {
		      LOGGER.warn(" storageRule not set");
		}
		result.append(this.storageRule.encodeBinary());
		
		if(this.loggingForm==null) {
		      LOGGER.warn(" loggingForm not set");
		}
		result.append(this.loggingForm.encodeBinary());
		
	
		if(this.customList==null) {
		      LOGGER.info(" customList not set");
		}
		// Each nested parameter is written with its own header, and decoding reads the length in
		// that header to split the parameters apart. A null list was only logged above, so this
		// loop throws on it.
		for (Custom field : customList) {
			result.append(field.encodeBinary());
		}
	
		return result;
	}
	


	
	
	
	
	
	
	
	
	

	/**
	 * Encodes this ThingMagicIDSLogMode to XML.
	 * @param elementName the name to use for the XML element.
	 * @return the XML <code>Element</code> representing this ThingMagicIDSLogMode.
	 */
	@Override
	public Content encodeXML(String elementName,Namespace namespace) {
		// A fixed namespace is used for the element and all its children, and the namespace
		// argument is ignored.
		Namespace ns = Namespace.getNamespace("thingmagic","http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

		Element result = new Element(elementName,ns);
		
		
		if(this.ext1Enable==null) {
		      LOGGER.warn(" ext1Enable not set");
		      throw new MissingParameterException(" ext1Enable not set");
		}
		result.addContent(this.ext1Enable.encodeXML("Ext1Enable",ns));
		
		if(this.ext2Enable==null) {
		      LOGGER.warn(" ext2Enable not set");
		      throw new MissingParameterException(" ext2Enable not set");
		}
		result.addContent(this.ext2Enable.encodeXML("Ext2Enable",ns));
		
		if(this.tempEnable==null) {
		      LOGGER.warn(" tempEnable not set");
		      throw new MissingParameterException(" tempEnable not set");
		}
		result.addContent(this.tempEnable.encodeXML("TempEnable",ns));
		
		if(this.battEnable==null) {
		      LOGGER.warn(" battEnable not set");
		      throw new MissingParameterException(" battEnable not set");
		}
		result.addContent(this.battEnable.encodeXML("BattEnable",ns));
		
		
		if(this.storageRule==null) {
		      LOGGER.warn(" storageRule not set");
		      throw new MissingParameterException(" storageRule not set");
		}
		result.addContent(this.storageRule.encodeXML("StorageRule",ns));
		
		if(this.loggingForm==null) {
		      LOGGER.warn(" loggingForm not set");
		      throw new MissingParameterException(" loggingForm not set");
		}
		result.addContent(this.loggingForm.encodeXML("LoggingForm",ns));
		
		
		if(this.customList==null) {
		      LOGGER.info("customList not set");
		}else {
			for (Custom field : customList) {
				// The child element name is the class name with its package prefix removed, so
				// org.llrp.ltk.generated.parameters.Custom becomes Custom.
				result.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""),ns));
			}
		}
		return result;
	}
	
	
	
	

	@Override
	protected void decodeBinarySpecific(LLRPBitList Binary) {
		// The offset counts bits from the start of the data this method is given, which begins
		// with the vendor identifier.
		int offset = 0;
		
		this.vendorIdentifier = new UnsignedInteger(Binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		
		this.parameterSubtype = new UnsignedInteger(Binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		
	
		this.ext1Enable = new org.llrp.ltk.types.Bit(Binary.subList(offset, org.llrp.ltk.types.Bit.length()));
		offset += org.llrp.ltk.types.Bit.length();
		
		this.ext2Enable = new org.llrp.ltk.types.Bit(Binary.subList(offset, org.llrp.ltk.types.Bit.length()));
		offset += org.llrp.ltk.types.Bit.length();
		
		this.tempEnable = new org.llrp.ltk.types.Bit(Binary.subList(offset, org.llrp.ltk.types.Bit.length()));
		offset += org.llrp.ltk.types.Bit.length();
		
		this.battEnable = new org.llrp.ltk.types.Bit(Binary.subList(offset, org.llrp.ltk.types.Bit.length()));
		offset += org.llrp.ltk.types.Bit.length();
		
		// The reserved bits are skipped without being read, which keeps storageRule aligned with
		// where encodeBinarySpecific wrote it.
		offset += this.reserved0.length();
		
		this.storageRule = new org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule(Binary.subList(offset, org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule.length()));
		offset += org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule.length();
		
		
		this.loggingForm = new org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm(Binary.subList(offset, org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm.length()));
		offset += org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm.length();
		
		
		this.customList = new LinkedList<>();
		org.llrp.ltk.generated.parameters.Custom tempCustom;
		// Any bits left after the fixed fields are treated as a sequence of nested parameters and
		// read until the list is used up.
		while (offset<Binary.length()) {
			//Read the vendor ID of the nested parameter; it is not checked
			new org.llrp.ltk.types.SignedShort(Binary.subList(offset+6, 10));
			//Read the size of the parameter to extract it from the rest of binary
			org.llrp.ltk.types.UnsignedShort tempShortSize = new org.llrp.ltk.types.UnsignedShort(Binary.subList(offset+16, 16));
			// The mask makes the 16-bit length field unsigned, with a range of 0 to 65535 bytes.
			int tempSize = tempShortSize.toShort() & 0xFFFF;
			// Rejects lengths below 4 bytes and lengths that run past the data. For example, at
			// offset 64 in a 200-bit list a length of 20 bytes needs 160 bits but only 136 remain,
			// so it throws.
			if (tempSize < 4 || tempSize*8 > Binary.length() - offset) {
				LOGGER.warn("invalid length " + tempSize + " of nested parameter in ThingMagicIDSLogMode");
				throw new IllegalArgumentException("invalid length " + tempSize + " of nested parameter in ThingMagicIDSLogMode");
			}
			// Exactly tempSize bytes are cut out, header included, and the offset advances past
			// them to the next nested parameter.
			tempCustom = new org.llrp.ltk.generated.parameters.Custom(Binary.subList(offset, tempSize*8));
			offset += tempSize*8;
			customList.add(tempCustom);
		}


	
				



		
	}
	
	@Override
	public void decodeXML(Element Element) throws InvalidLLRPMessageException {
		
		
		// Children are looked up in the parent element's own namespace, and a missing child leaves
		// its field unchanged.
		Element temp =null;
		// decode params
		temp = Element.getChild("Ext1Enable",Element.getNamespace());
		if(temp != null) {
			this.ext1Enable = new org.llrp.ltk.types.Bit(temp);
		}
		
		// decode params
		temp = Element.getChild("Ext2Enable",Element.getNamespace());
		if(temp != null) {
			this.ext2Enable = new org.llrp.ltk.types.Bit(temp);
		}
		
		// decode params
		temp = Element.getChild("TempEnable",Element.getNamespace());
		if(temp != null) {
			this.tempEnable = new org.llrp.ltk.types.Bit(temp);
		}
		
		// decode params
		temp = Element.getChild("BattEnable",Element.getNamespace());
		if(temp != null) {
			this.battEnable = new org.llrp.ltk.types.Bit(temp);
		}
		
		// decode params
		temp = Element.getChild("StorageRule",Element.getNamespace());
		if(temp != null) {
			this.storageRule = new org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule(temp);
		}
		
		// decode params
		temp = Element.getChild("LoggingForm",Element.getNamespace());
		if(temp != null) {
			this.loggingForm = new org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm(temp);
		}
		
		
		//decoding the list of Custom
		this.customList = new LinkedList<>();
		// Only children named exactly Custom are read. encodeXML names each child by its class
		// name, so subclasses written under other names are not restored here.
		java.util.List<Element> tempCustomList = Element.getChildren("Custom",Element.getNamespace());
		if (tempCustomList == null || tempCustomList.isEmpty() ){
			LOGGER.info("ThingMagicIDSLogMode misses non optional parameter of type customList");
		}else{
			for (Element e : tempCustomList) {
				customList.add(new org.llrp.ltk.generated.parameters.Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}
	
	public void setExt1Enable( org.llrp.ltk.types.Bit Ext1Enable ) {
		this.ext1Enable = Ext1Enable;
	}
	
	public void setExt2Enable( org.llrp.ltk.types.Bit Ext2Enable ) {
		this.ext2Enable = Ext2Enable;
	}
	
	public void setTempEnable( org.llrp.ltk.types.Bit TempEnable ) {
		this.tempEnable = TempEnable;
	}
	
	public void setBattEnable( org.llrp.ltk.types.Bit BattEnable ) {
		this.battEnable = BattEnable;
	}
	
	public void setStorageRule( org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule StorageRule ) {
		this.storageRule = StorageRule;
	}
	
	public void setLoggingForm( org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm LoggingForm ) {
		this.loggingForm = LoggingForm;
	}
	
	/**
	 * The caller's list is stored itself rather than copied, so later changes to it show up in
	 * this parameter.
	 */
	public void setCustomList ( List<org.llrp.ltk.generated.parameters.Custom> CustomList ) {
		this.customList = CustomList;
	}
	
	
	public org.llrp.ltk.types.Bit getExt1Enable () {
		return this.ext1Enable ;
	}
	
	public org.llrp.ltk.types.Bit getExt2Enable () {
		return this.ext2Enable ;
	}
	
	public org.llrp.ltk.types.Bit getTempEnable () {
		return this.tempEnable ;
	}
	
	public org.llrp.ltk.types.Bit getBattEnable () {
		return this.battEnable ;
	}
	
	public org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSStorageRule getStorageRule () {
		return this.storageRule ;
	}
	
	public org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomIDSLoggingForm getLoggingForm () {
		return this.loggingForm ;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it affect later encoding.
	 */
	public List<org.llrp.ltk.generated.parameters.Custom> getCustomList () {
		return customList ;
	}
	
	public void addToCustomList(org.llrp.ltk.generated.parameters.Custom CustomList) {
		// The list is created on demand, which lets this method work even after
		// setCustomList(null).
		if(this.customList == null){
			this.customList = new LinkedList<>();
		}
		this.customList.add(CustomList);
	}
	
	

	/**
	 * @return length of LLRPElement in bits (BitList)
	 */
	public static Integer length() {
	    // Always returns 0 because no bits are ever added to k.
	    Integer k = 0;


		return k;
	}

	/**
	 * returns the name as string of this LLRPElement.
	 * @return the name as string of this LLRPElement.
	 */
	@Override
	public String getName() {
		// Returns the literal text shown here, not the class name.
		return "$parameter.Name";
	}

	
	


	
}
