/*
 * Holds a vendor-extension access operation (an op-spec ID, an access password, readLock, mB, a
 * block pointer and a blockMask word array, plus trailing Custom parameters) and converts it
 * between the LLRP bit encoding and a JDOM element. Values arrive through the setters,
 * decodeBinarySpecific or decodeXML, and are read back by encodeBinarySpecific and encodeXML. The
 * two binary methods walk the same field order, so a change to one must be mirrored in the other.
 * Both decoders replace customList with a fresh list rather than appending to it.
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
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.TwoBitField;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray_HEX;

/**
 * Sent as an AccessCommandOpSpec and told apart on the wire by the vendorIdentifier value set in
 * its constructors plus PARAMETER_SUBTYPE 21.
 */
public class ThingMagicBlockPermalock extends Custom implements AccessCommandOpSpec{
	
	public static final int PARAMETER_SUBTYPE = 21;
	private static final Logger LOGGER = Logger.getLogger(ThingMagicBlockPermalock.class);
	
	protected UnsignedShort opSpecID;
	protected UnsignedInteger accessPassword;
	protected UnsignedByte readLock;
	protected TwoBitField mB;
	/**
	 * Never assigned from input: decodeBinarySpecific only advances past its length.
	 */
	private BitList reserved0 = new BitList(6); // reserved bits, encoded as zeros
	protected UnsignedInteger blockPointer;
	protected UnsignedShortArray_HEX blockMask;
	/**
	 * Starts empty, so encoding an instance with no extensions appends nothing; setCustomList may
	 * replace it with null, which addToCustomList and encodeXML both handle.
	 */
	private List<Custom> customList = new LinkedList<Custom>();


	/**
	 * Presets the two header values that encodeBinarySpecific writes first; every other field
	 * stays null until set.
	 */
	public ThingMagicBlockPermalock() {
		vendorIdentifier = new UnsignedInteger( 0x000067ba );
		parameterSubtype = new UnsignedInteger( PARAMETER_SUBTYPE );
	}
	
	/**
	 * The header is preset first because decodeXML reads only the body children and never assigns
	 * vendorIdentifier or parameterSubtype.
	 */
	public ThingMagicBlockPermalock( Element element) throws InvalidLLRPMessageException {
		vendorIdentifier = new UnsignedInteger( 0x000067ba );
		parameterSubtype = new UnsignedInteger( PARAMETER_SUBTYPE );
		decodeXML( element);
	}
	
	/**
	 * Round-trips the generic Custom through its bit encoding; here the header values are not
	 * preset, and decodeBinarySpecific takes them from those bits.
	 */
	public ThingMagicBlockPermalock( Custom custom) {
		decodeBinary( custom.encodeBinary());
	}
	
	public ThingMagicBlockPermalock( LLRPBitList list) {
		decodeBinary( list);
	}
	
	
	/**
	 * Emits fields in the exact order decodeBinarySpecific reads them: vendorIdentifier,
	 * parameterSubtype, opSpecID, accessPassword, readLock, mB, the six reserved bits,
	 * blockPointer, blockMask, then each Custom's full encoding. A null field is only logged here
	 * before its append is attempted.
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
		
		if(opSpecID == null){
			LOGGER.warn( " opSpecID not set");
		}
		resultBits.append( opSpecID.encodeBinary());
		
		if(accessPassword == null){
			LOGGER.warn( " accessPassword not set");
		}
		resultBits.append( accessPassword.encodeBinary());
		
		if(readLock == null){
			LOGGER.warn( " readLock not set");
		}
		resultBits.append( readLock.encodeBinary());
		
		if(mB == null){
			LOGGER.warn( " mB not set");
		}
		resultBits.append( mB.encodeBinary());
		
		// Keeps the reserved gap so that blockPointer sits where the decoder expects it.
		resultBits.append( reserved0.encodeBinary());
		
		if(blockPointer == null){
			LOGGER.warn( " blockPointer not set");
		}
		resultBits.append( blockPointer.encodeBinary());
		
		if(blockMask == null){
			LOGGER.warn( " blockMask not set");
		}
		resultBits.append( blockMask.encodeBinary());
		
		if(customList == null){
			LOGGER.info( " customList not set");
		}
		for(Custom field : customList){
			resultBits.append( field.encodeBinary());
		}
		
		return resultBits;
	}
	
	/**
	 * The namespace argument is overwritten, so every child uses the fixed "thingmagic" prefix
	 * whatever the caller passes. Required fields are checked in order, and the first null one
	 * aborts with MissingParameterException, so no partial element is returned.
	 */
	public Content encodeXML(String name, Namespace namespace) {
		namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/" );
		Element element = new Element( name, namespace);
		if(this.opSpecID == null){
			LOGGER.warn( " opSpecID not set");
			throw new MissingParameterException( " opSpecID not set");
		}
		element.addContent( this.opSpecID.encodeXML( "OpSpecID", namespace));
		if(this.accessPassword == null){
			LOGGER.warn( " accessPassword not set");
			throw new MissingParameterException( " accessPassword not set");
		}
		element.addContent( this.accessPassword.encodeXML( "AccessPassword", namespace));
		if(this.readLock == null){
			LOGGER.warn( " readLock not set");
			throw new MissingParameterException( " readLock not set");
		}
		element.addContent( this.readLock.encodeXML( "ReadLock", namespace));
		if(this.mB == null){
			LOGGER.warn( " mB not set");
			throw new MissingParameterException( " mB not set");
		}
		element.addContent( this.mB.encodeXML( "MB", namespace));
		if(this.blockPointer == null){
			LOGGER.warn( " blockPointer not set");
			throw new MissingParameterException( " blockPointer not set");
		}
		element.addContent( this.blockPointer.encodeXML( "BlockPointer", namespace));
		if(this.blockMask == null){
			LOGGER.warn( " blockMask not set");
			throw new MissingParameterException( " blockMask not set");
		}
		element.addContent( this.blockMask.encodeXML( "BlockMask", namespace));
		if(this.customList == null){
			LOGGER.info("customList not set");
		} else { 
			for(Custom field:this.customList){
				// The child element name is the class name with its package prefix removed, so a
				// plain Custom is written as "Custom", the name decodeXML looks for.
				element.addContent( field.encodeXML(
						field.getClass().getName().replaceAll( 
								field.getClass().getPackage().getName()+".", ""), namespace));
			}
		}
		return element;
	}

	/**
	 * Moves a bit cursor through the input in field order; each step takes a sublist at position
	 * and advances by that type's length.
	 */
	protected void decodeBinarySpecific( LLRPBitList binary) {
		int position = 0;
		vendorIdentifier = new UnsignedInteger( binary.subList( position, UnsignedInteger.length()));
		position = position + UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger( binary.subList( position, UnsignedInteger.length()));
		position = position + UnsignedInteger.length();
		opSpecID = new UnsignedShort( binary.subList( position, UnsignedShort.length()));
		position = position + UnsignedShort.length();
		accessPassword = new UnsignedInteger( binary.subList( position, UnsignedInteger.length()));
		position = position + UnsignedInteger.length();
		readLock = new UnsignedByte( binary.subList( position, UnsignedByte.length()));
		position = position + UnsignedByte.length();
		mB = new TwoBitField( binary.subList( position, TwoBitField.length()));
		position = position + TwoBitField.length();
		// Skips the six reserved bits without reading them.
		position = position + reserved0.length();
		blockPointer = new UnsignedInteger( binary.subList( position, UnsignedInteger.length()));
		position = position + UnsignedInteger.length();
		// array prefixed by its element count
		int charLength = new UnsignedShort( binary.subList( position, UnsignedShort.length())).toShort();
		// The slice covers the count prefix plus every element; if both widths are 16 bits, a
		// count of 3 gives 16 + 3 * 16 = 64 bits.
		int tempLength = UnsignedShort.length() + (UnsignedShortArray_HEX.length() * charLength);
		blockMask = new UnsignedShortArray_HEX( binary.subList(position, tempLength));
		position = position + tempLength;
		// pad to the next byte boundary
		if(tempLength%8>0){ 
			// For example, a 20-bit slice leaves 20 % 8 = 4, so 4 more bits are skipped; a 64-bit
			// slice skips nothing.
			position = position + (8-(tempLength%8)); 
		}
		customList = new LinkedList<Custom>();
		// All remaining bits are read as a run of Custom parameters, each giving its own byte
		// length in the 16 bits after its first 16.
		while(position < binary.length()){
			SignedShort custReserved1 = new SignedShort( binary.subList( position+6, 10));
			int custLength1 = new UnsignedShort( binary.subList( position+16, 16)).toShort();
			tempLength = custLength1 * 8;//length in bytes => length in bit                                                                       
			// A zero or negative length would stop position from advancing and loop forever, and a
			// longer one would run past the end; for example, a length of 12 bytes gives 96 bits
			// and is accepted only if at least 96 bits remain.
			if(tempLength <= 0 || tempLength > binary.length() - position){
				throw new IllegalArgumentException( "invalid Custom parameter length: " + custLength1);
			}
			// The decoded Custom is added to customList.
			Custom custom = new Custom( binary.subList( position, tempLength));
			customList.add( custom);
			position = position + tempLength;
		}
	}

	/**
	 * A missing child leaves its field as it was, so a later encodeXML fails on it; customList is
	 * always replaced, and only children named "Custom" in the element's own namespace are
	 * collected.
	 */
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp = element.getChild( "OpSpecID", element.getNamespace());
		if(temp != null){
			opSpecID = new UnsignedShort( temp);
		}
		temp = element.getChild( "AccessPassword", element.getNamespace());
		if(temp != null){
			accessPassword = new UnsignedInteger( temp);
		}
		temp = element.getChild( "ReadLock", element.getNamespace());
		if(temp != null){
			readLock = new UnsignedByte( temp);
		}
		temp = element.getChild( "MB", element.getNamespace());
		if(temp != null){
			mB = new TwoBitField( temp);
		}
		temp = element.getChild( "BlockPointer", element.getNamespace());
		if(temp != null){
			blockPointer = new UnsignedInteger( temp);
		}
		temp = element.getChild( "BlockMask", element.getNamespace());
		if(temp != null){
			blockMask = new UnsignedShortArray_HEX( temp);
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
			LOGGER.info("ThingMagicBlockPermalock misses non optional parameter of type customList");
		}
	}
	

	public void setOpSpecID(UnsignedShort opSpecID){
		this.opSpecID = opSpecID;
	}
	
	public void setAccessPassword(UnsignedInteger accessPassword){
		this.accessPassword = accessPassword;
	}
	
	public void setReadLock(UnsignedByte readLock){
		this.readLock = readLock;
	}
	
	public void setMB(TwoBitField mB){
		this.mB = mB;
	}
	
	public void setBlockPointer(UnsignedInteger blockPointer){
		this.blockPointer = blockPointer;
	}
	
	public void setBlockMask(UnsignedShortArray_HEX blockMask){
		this.blockMask = blockMask;
	}
	
	public void setCustomList(List<Custom> customList){
		this.customList = customList;
	}
	
	public UnsignedShort getOpSpecID(){
		return this.opSpecID;
	}

	public UnsignedInteger getAccessPassword(){
		return this.accessPassword;
	}

	public UnsignedByte getReadLock(){
		return this.readLock;
	}

	public TwoBitField getMB(){
		return this.mB;
	}

	public UnsignedInteger getBlockPointer(){
		return this.blockPointer;
	}

	public UnsignedShortArray_HEX getBlockMask(){
		return this.blockMask;
	}

	public List<Custom> getCustomList(){
		return this.customList;
	}

	/**
	 * Recreates the list if setCustomList was given null.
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
