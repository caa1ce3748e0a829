/*
 * Models a vendor custom LLRP parameter used as an access command op spec for a block read lock.
 * It carries an op spec ID, an access password, lock bits and any trailing custom parameters. The
 * no-arg and XML constructors fix the vendor identifier and subtype, while the Custom and bit-list
 * constructors rebuild every field from encoded bits. encodeBinarySpecific and
 * decodeBinarySpecific share one field order (vendor identifier, subtype, opSpecID,
 * accessPassword, lockBits, then customs), so changing one means changing the other. encodeXML
 * writes OpSpecID, AccessPassword and LockBits in the vendor namespace and refuses to encode if
 * any is null, while decodeXML reads the same names and leaves absent ones untouched.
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
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Acts as an OpSpec in AccessCommand to apply a Higgs3 block read lock,
 * using the given access password and lock bits.
 * <br> <b> ThingMagicHiggs3BlockReadLockOpSpecResult indicates the result of
 * the locking </b>
 */
public class ThingMagicHiggs3BlockReadLock extends Custom
                                                 implements AccessCommandOpSpec {

  /** Subtype of this custom parameter. */
  public static final int PARAMETER_SUBTYPE = 31;

  private static final Logger LOGGER =
      Logger.getLogger(ThingMagicHiggs3BlockReadLock.class);
  /**
   * Sent after opSpecID in both binary and XML; decodeXML leaves it null when the AccessPassword
   * element is absent, and encodeXML then throws.
   */
  protected UnsignedInteger accessPassword;
  /**
   * Last fixed field in the binary layout; the trailing custom parameters start directly after it.
   */
  protected UnsignedByte lockBits;
  protected UnsignedShort opSpecID;

  /**
   * Trailing custom parameters in encoding order; the no-arg and XML constructors set it to an
   * empty list, and both decode methods replace it with a fresh one.
   */
  private java.util.List<Custom> customList;


  /** Default constructor. */
  public ThingMagicHiggs3BlockReadLock() {
    super();
    customList = new LinkedList<Custom>();
    // The vendor identifier and subtype are fixed here so a newly built instance encodes as this
    // parameter type without further setup.
    vendorIdentifier = new UnsignedInteger(0x67ba);
    parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
  }

  /**
   * Constructor that calls decodeXML.
   *
   * @param element
   *          to decode
   * @throws InvalidLLRPMessageException
   *           decoding failed because of missing parameters
   */
  public ThingMagicHiggs3BlockReadLock(Element element)
      throws InvalidLLRPMessageException {
    super();
    customList = new LinkedList<Custom>();
    vendorIdentifier = new UnsignedInteger(0x67ba);
    parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
    // Runs after the fixed identifiers are set; fields whose elements are missing from the XML
    // stay null.
    decodeXML(element);
  }

  /**
   * Constructor that calls decodeBinary with ThingMagicHiggs3BlockReadLock as
   * input parameter.
   *
   * @param custom
   *          to decode
   */
  public ThingMagicHiggs3BlockReadLock(Custom custom) {
    super();
    // Round-trips the generic parameter through its binary form, so vendor identifier and subtype
    // are not set to the defaults here but are left to the inherited decodeBinary.
    decodeBinary(custom.encodeBinary());
  }


  /**
   * Constructor that calls decodeBinary with bits.
   *
   * @param bits
   *          bits as LLRPBitList, this section is decoded into the class
   */
  public ThingMagicHiggs3BlockReadLock(LLRPBitList bits) {
    super();
    decodeBinary(bits);

  }

  @Override
  public LLRPBitList encodeBinarySpecific() {
    LLRPBitList resultBits = new LLRPBitList();
    if (vendorIdentifier == null) {
      LOGGER.warn(" vendorIdentifier not set");
    }
    // Fields are appended in exactly the order decodeBinarySpecific reads them back.
    resultBits.append(vendorIdentifier.encodeBinary());
    if (parameterSubtype == null) {
      LOGGER.warn(" parameterSubtype not set");
    }
    resultBits.append(parameterSubtype.encodeBinary());
    if (opSpecID == null) {
      LOGGER.warn(" opSpecID not set");
    }
    resultBits.append(opSpecID.encodeBinary());

    if (accessPassword == null) {
      LOGGER.warn(" accessPassword not set");
    }
    resultBits.append(accessPassword.encodeBinary());

    if (lockBits == null) {
      LOGGER.warn(" lockBits not set");
    }
    resultBits.append(lockBits.encodeBinary());

    if (customList == null) {
      LOGGER.info(" customList not set");
    }
    // Each custom parameter is appended whole, header included, after lockBits.
    for (Custom field : customList) {
      resultBits.append(field.encodeBinary());
    }

    return resultBits;
  }


  @Override
  public Content encodeXML(String name, Namespace ns) {

    Namespace thingMagicNS =
        Namespace.getNamespace("thingmagic",
            "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

    // Every child element below is placed in the same vendor namespace as this outer element.
    Element element = new Element(name, thingMagicNS);

    // Required fields are checked in output order; the first null one aborts with
    // MissingParameterException, so no partial element is returned.
    if (opSpecID == null) {
      LOGGER.warn(" opSpecID not set");
      throw new MissingParameterException(
          " opSpecID not set");
    }
    element.addContent(opSpecID.encodeXML("OpSpecID",
        thingMagicNS));

    if (accessPassword == null) {
      LOGGER.warn(" accessPassword not set");
      throw new MissingParameterException(
          " accessPassword not set");
    }
    element.addContent(accessPassword.encodeXML("AccessPassword",
        thingMagicNS));

    if (lockBits == null) {
      LOGGER.warn(" lockBits not set");
      throw new MissingParameterException(
          " lockBits not set");
    }
    element.addContent(lockBits.encodeXML("LockBits",
        thingMagicNS));

    if (customList == null) {
      LOGGER.info("customList not set");
    } else {
      // Each child is named after the field's class name with its package prefix stripped, so a
      // plain Custom gives an element named Custom.
      for (Custom field : customList) {
        element.addContent(field.encodeXML(
            field.getClass().getName()
                .replaceAll(field.getClass().getPackage().getName() + ".", ""),
            thingMagicNS));
      }
    }

    return element;

  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList binary) {
    // position is a bit offset into binary; it advances by each fixed field's length in the same
    // order encodeBinarySpecific appends them.
    int position = 0;
    vendorIdentifier =
        new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
    position += UnsignedInteger.length();

    parameterSubtype =
        new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
    position += UnsignedInteger.length();

    opSpecID = new UnsignedShort(binary.subList(position,
        UnsignedShort.length()));
    position += UnsignedShort.length();

    accessPassword = new UnsignedInteger(binary.subList(position,
        UnsignedInteger.length()));
    position += UnsignedInteger.length();
    
    lockBits = new UnsignedByte(binary.subList(position,
        UnsignedByte.length()));
    position += UnsignedByte.length();

    customList = new LinkedList<Custom>();
    // Any bits left after lockBits are read as a run of custom parameters, each sized by its own
    // header.
    while (position < binary.length()) {
      SignedShort tempType =
          new SignedShort(binary.subList(position + 6, 10));
      // The parameter length in bytes sits at bit offset 16 of the
      // TLV header
      int tempByteLength = (new UnsignedShort(binary.subList(position + 16,
          16))).toShort();
      // The header length counts bytes, so it is turned into bits: a header value of 12 gives 96
      // bits, and position moves on by 96.
      int tempLength = tempByteLength * 8;
      // A length of zero would never advance position and the loop would not end, so it is
      // rejected.
      if (tempLength <= 0) {
        throw new IllegalArgumentException(
            "invalid parameter length " + tempByteLength + " at position "
                + position);
      }
      // The sub-list starts at the parameter's own header so Custom decodes it as a complete
      // parameter.
      Custom tempClass = new Custom(binary.subList(position, tempLength));
      customList.add(tempClass);
      position += tempLength;
    }

  }

  @Override
  public void decodeXML(Element element) throws InvalidLLRPMessageException {

    Element temp = null;

    // Each lookup uses the element's own namespace; a missing child leaves the field as it was,
    // which is null for a freshly built instance.
    temp = element.getChild("OpSpecID", element.getNamespace());
    if (temp != null) {

      opSpecID = new UnsignedShort(temp);

    }

    temp = element.getChild("AccessPassword", element.getNamespace());
    if (temp != null) {

      accessPassword = new UnsignedInteger(temp);

    }

    temp = element.getChild("LockBits", element.getNamespace());
    if (temp != null) {

      lockBits = new UnsignedByte(temp);

    }

    // The list is replaced, not appended to, so decoding discards customs added earlier; with no
    // Custom children it stays empty and only an info line is logged.
    customList = new LinkedList<Custom>();
    @SuppressWarnings("unchecked")
    java.util.List<Element> tempList =
        (java.util.List<Element>) element.getChildren("Custom",
            element.getNamespace());
    if ((tempList != null) && !tempList.isEmpty()) {
      for (Element e : tempList) {
        customList.add(new Custom(e));
        LOGGER.debug("adding Custom to customList ");
      }
    } else {

      LOGGER
          .info("ThingMagicHiggs3BlockReadLock "
                + "misses non optional parameter of type customList");

    }

  }

  /**
   * @param opSpecID
   *          the UnsignedShort to set
   */
  public void setOpSpecID(UnsignedShort opSpecID) {
    this.opSpecID = opSpecID;
  }

  /**
   * @param accessPassword
   *          the UnsignedInteger to set
   */
  public void setAccessPassword(UnsignedInteger accessPassword) {
    this.accessPassword = accessPassword;
  }

  /**
   * @param lockBits
   *          the UnsignedByte to set
   */
  public void setLockBits(UnsignedByte lockBits) {
    this.lockBits = lockBits;
  }

  /**
   * @param customList
   *          the List<Custom> to set
   */
  public void setCustomList(List<Custom> customList) {
    // Stores the caller's list itself, so later changes to it appear in encoding; if null is
    // passed, addToCustomList later starts a new list.
    this.customList = customList;
  }

  /**
   * Get opSpecID.
   *
   * @return value
   */
  public UnsignedShort getOpSpecID() {
    return opSpecID;
  }

  /**
   * Get accessPassword.
   *
   * @return value
   */
  public UnsignedInteger getAccessPassword() {
    return accessPassword;
  }

  /**
   * Get lockBits.
   *
   * @return value
   */
  public UnsignedByte getLockBits() {
    return lockBits;
  }

  /**
   * Get customList.
   *
   * @return value
   */
  public List<Custom> getCustomList() {
    return customList;
  }

  /**
   * add to List<Custom>.
   *
   * @param customList
   *          the custom object to add to the List
   */
  public void addToCustomList(Custom customList) {
    // Creates the list lazily in case setCustomList was given null; additions keep their order,
    // which is also their encoding order.
    if (this.customList == null) {
      this.customList = new LinkedList<Custom>();
    }
    this.customList.add(customList);
  }


  /**
   * Encoding length is not static.
   *
   * @return Integer value
   */
  public static Integer length() {
    return 0;
  }

  @Override
  public String getName() {
    return "$parameter.Name";
  }

}
