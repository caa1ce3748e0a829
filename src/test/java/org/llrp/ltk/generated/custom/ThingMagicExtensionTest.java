/*
 * Checks ThingMagic vendor-extension parameters by building each one, encoding it to LLRP binary
 * or XML, and decoding it again through the constructors that take an LLRPBitList or a JDOM
 * Element. The decoded copies are then compared field by field or by re-encoding. The XML path
 * always goes through reparse, so decoding reads a tree rebuilt from serialized text. One test
 * decodes bytes written by hand, one expects an exception, and the last covers nested Custom
 * sub-parameters and a null custom list. The tests share no state.
 */
package org.llrp.ltk.generated.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Test;
import org.llrp.ltk.generated.custom.enumerations.ProtocolID;
import org.llrp.ltk.generated.custom.enumerations.QType;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicC1G2TargetStrategy;
import org.llrp.ltk.generated.custom.parameters.DeviceInformationCapabilities;
import org.llrp.ltk.generated.custom.parameters.DeviceProtocolCapabilities;
import org.llrp.ltk.generated.custom.parameters.Gen2CustomParameters;
import org.llrp.ltk.generated.custom.parameters.Gen2Q;
import org.llrp.ltk.generated.custom.parameters.Gen2T4Param;
import org.llrp.ltk.generated.custom.parameters.InitQ;
import org.llrp.ltk.generated.custom.parameters.ReaderProductGroup;
import org.llrp.ltk.generated.custom.parameters.ReaderProductGroupID;
import org.llrp.ltk.generated.custom.parameters.ReaderProductID;
import org.llrp.ltk.generated.custom.parameters.SupportedProtocols;
import org.llrp.ltk.generated.custom.parameters.ThingMagicIDSDelayTime;
import org.llrp.ltk.generated.custom.parameters.ThingMagicTargetStrategy;
import org.llrp.ltk.generated.custom.parameters.qValue;
import org.llrp.ltk.generated.custom.parameters.sendSelect;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomTagOpSpecResultType;
import org.llrp.ltk.generated.custom.parameters.ThingMagicBlockPermalockOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.ThingMagicNXPG2IChangeEASOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.ThingMagicNXPG2IEASAlarmOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.UnsignedByteArray;
import org.llrp.ltk.types.UnsignedShortArray_HEX;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UTF8String;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class ThingMagicExtensionTest {

	/**
	 * Writes the element to a string and parses that string into a new document, returning its
	 * root, so the XML constructors read a tree produced by a parser rather than the one the
	 * encoder built in memory.
	 */
	private static Element reparse(Element element) throws Exception {
		String xml = new XMLOutputter().outputString(element);
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	/**
	 * Sets all five optional sub-parameters so that a field lost by either encoding shows up as a
	 * wrong or missing value below.
	 */
	@Test
	public void gen2CustomParametersRoundTripBinaryAndXml() throws Exception {
		Gen2CustomParameters p = new Gen2CustomParameters();
		Gen2Q q = new Gen2Q();
		q.setGen2QType(new QType(QType.Static));
		q.setInitQValue(new UnsignedByte(4));
		p.setGen2Q(q);
		ThingMagicTargetStrategy ts = new ThingMagicTargetStrategy();
		ts.setThingMagicTargetStrategyValue(new ThingMagicC1G2TargetStrategy(ThingMagicC1G2TargetStrategy.TargetBA));
		p.setThingMagicTargetStrategy(ts);
		Gen2T4Param t4 = new Gen2T4Param();
		t4.setT4ParamValue(new UnsignedInteger(3000));
		p.setGen2T4Param(t4);
		InitQ initQ = new InitQ();
		initQ.setQEnable(new Bit(1));
		qValue value = new qValue();
		value.setValue(new UnsignedByte(7));
		initQ.setQValue(value);
		p.setInitQ(initQ);
		sendSelect select = new sendSelect();
		select.setSelectValue(new Bit(1));
		p.setSendSelect(select);

		Gen2CustomParameters fromBinary = new Gen2CustomParameters(p.encodeBinary());
		Gen2CustomParameters fromXml = new Gen2CustomParameters(
				reparse((Element) p.encodeXML("Gen2CustomParameters", null)));
		// Both decoded copies are held to the same expected values, so a field that only one
		// encoding drops fails here.
		for (Gen2CustomParameters d : new Gen2CustomParameters[] { fromBinary, fromXml }) {
			assertEquals("Static", d.getGen2Q().getGen2QType().toString());
			assertEquals("TargetBA", d.getThingMagicTargetStrategy().getThingMagicTargetStrategyValue().toString());
			assertEquals(3000, d.getGen2T4Param().getT4ParamValue().intValue());
			assertEquals(1, d.getInitQ().getQEnable().intValue());
			assertEquals(7, d.getInitQ().getQValue().getValue().intValue());
			assertEquals(1, d.getSendSelect().getSelectValue().intValue());
		}
		// Compares the bit strings of the original and the binary copy's re-encoding, which also
		// covers lengths and reserved bits that the getters above never expose.
		assertEquals(p.encodeBinary().toString(), fromBinary.encodeBinary().toString());
	}

	@Test
	public void deviceInformationCapabilitiesRoundTripBinaryAndXml() throws Exception {
		DeviceInformationCapabilities p = new DeviceInformationCapabilities();
		p.setReaderEPC(new UTF8String("epc"));
		p.setReaderSerialNumber(new UTF8String("SN1"));
		p.setHardwareVersion(new UTF8String("hw2"));
		p.setAFEVersion(new UTF8String("a"));
		ReaderProductID id = new ReaderProductID();
		// 40000 is above 32767, so this fails if the 16-bit field is read back as a signed short.
		id.setProductID(new UnsignedShort(40000));
		p.setReaderProductID(id);
		ReaderProductGroupID groupId = new ReaderProductGroupID();
		groupId.setProductGroupID(new UnsignedShort(2));
		p.setReaderProductGroupID(groupId);
		ReaderProductGroup group = new ReaderProductGroup();
		group.setProductGroup(new UTF8String("Mercury6"));
		p.setReaderProductGroup(group);

		DeviceInformationCapabilities fromBinary = new DeviceInformationCapabilities(p.encodeBinary());
		DeviceInformationCapabilities fromXml = new DeviceInformationCapabilities(
				reparse((Element) p.encodeXML("DeviceInformationCapabilities", null)));
		for (DeviceInformationCapabilities d : new DeviceInformationCapabilities[] { fromBinary, fromXml }) {
			assertEquals(40000, d.getReaderProductID().getProductID().intValue());
			assertEquals(2, d.getReaderProductGroupID().getProductGroupID().intValue());
			assertEquals("Mercury6", d.getReaderProductGroup().getProductGroup().toString());
		}
		// Without the two IDs, the group that follows is not taken for one of them.
		p.setReaderProductID(null);
		p.setReaderProductGroupID(null);
		// Decodes the binary with both optional ID sub-parameters absent, so the decoder must
		// notice that the next parameter is a ReaderProductGroup.
		DeviceInformationCapabilities groupOnly = new DeviceInformationCapabilities(p.encodeBinary());
		assertNull(groupOnly.getReaderProductID());
		assertEquals("Mercury6", groupOnly.getReaderProductGroup().getProductGroup().toString());
	}

	@Test
	public void decodesHandMadeDelayTimeBytes() {
		byte[] bytes = { 0x03, (byte) 0xFF, 0x00, 0x10, // Custom, 16 bytes
				0x00, 0x00, 0x67, (byte) 0xBA, 0x00, 0x00, 0x00, 104, // vendor 26554, subtype 104
				0x02, 0x01, 0x2C, (byte) 0x80 }; // delayMode 2, delayTime 300, timerEnable 1 + 7 reserved
		// Worked numbers: 0x03FF is type 1023 with the six leading reserved bits zero, 0x0010
		// makes the whole parameter 16 bytes, 0x67BA is 26554, 0x012C is 256 + 44 = 300, and 0x80
		// sets only the top bit, which is timerEnable.
		ThingMagicIDSDelayTime p = new ThingMagicIDSDelayTime(new LLRPBitList(bytes));
		// The subtype read from the wire, 104, must equal the class constant, so a constant and a
		// vendor-subtype mismatch fail here.
		assertEquals(ThingMagicIDSDelayTime.PARAMETER_SUBTYPE, p.getParameterSubtype().intValue());
		assertEquals(2, p.getDelayMode().intValue());
		assertEquals(300, p.getDelayTime().intValue());
		assertEquals(1, p.getTimerEnable().intValue());
		// Re-encoding must give exactly the 16 input bytes, including the length field and the
		// seven zero reserved bits.
		assertArrayEquals(bytes, p.encodeBinary().toByteArray());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsUnknownEnumerationNameInXml() throws Exception {
		// The text "TargetC" is not among the names the strategy enumeration accepts, so the
		// Element constructor must throw IllegalArgumentException; the test fails if it returns
		// normally.
		new ThingMagicTargetStrategy(new Element("ThingMagicTargetStrategy")
				.addContent(new Element("ThingMagicTargetStrategyValue").setText("TargetC")));
	}

	@Test
	public void nestedCustomParametersSurviveBinaryDecode() {
		// A single Custom instance with vendor 26554 and subtype 999 is added to every parameter
		// below, and its data is given as the hex text "0102".
		Custom nested = new Custom();
		nested.setVendorIdentifier(new UnsignedInteger(26554));
		nested.setParameterSubtype(new UnsignedInteger(999));
		nested.setData(new BytesToEnd_HEX("0102"));
		ThingMagicCustomTagOpSpecResultType success = new ThingMagicCustomTagOpSpecResultType(ThingMagicCustomTagOpSpecResultType.Success);
		Gen2T4Param t4 = new Gen2T4Param();
		t4.setT4ParamValue(new UnsignedInteger(3000));
		t4.addToCustomList(nested);
		ThingMagicBlockPermalockOpSpecResult permalock = new ThingMagicBlockPermalockOpSpecResult();
		permalock.setResult(success);
		permalock.setOpSpecID(new UnsignedShort(1));
		permalock.setPermalockStatus(new UnsignedShortArray_HEX(new short[] { 5 }));
		permalock.addToCustomList(nested);
		ThingMagicNXPG2IChangeEASOpSpecResult changeEas = new ThingMagicNXPG2IChangeEASOpSpecResult();
		changeEas.setResult(success);
		changeEas.setOpSpecID(new UnsignedShort(2));
		changeEas.addToCustomList(nested);
		ThingMagicNXPG2IEASAlarmOpSpecResult alarm = new ThingMagicNXPG2IEASAlarmOpSpecResult();
		alarm.setResult(success);
		alarm.setOpSpecID(new UnsignedShort(3));
		alarm.setEASAlarmCode(new UnsignedByteArray(new byte[] { 9, 8 }));
		alarm.addToCustomList(nested);

		DeviceProtocolCapabilities protocols = new DeviceProtocolCapabilities();
		SupportedProtocols gen2 = new SupportedProtocols();
		gen2.setProtocol(new ProtocolID(ProtocolID.GEN2));
		protocols.addToSupportedProtocolsList(gen2);
		protocols.addToCustomList(nested);

		// Exactly one entry after decoding means the nested Custom was neither dropped nor read
		// twice.
		assertEquals(1, new Gen2T4Param(t4.encodeBinary()).getCustomList().size());
		DeviceProtocolCapabilities decoded = new DeviceProtocolCapabilities(protocols.encodeBinary());
		// Both counts must be 1, so the decoder ends the SupportedProtocols list where the Custom
		// begins instead of reading it as another protocol entry.
		assertEquals(1, decoded.getSupportedProtocolsList().size());
		assertEquals(1, decoded.getCustomList().size());
		// Each OpSpec result carries a nested Custom. The permalock and alarm results also have
		// array fields of one and two elements, so equal bit strings show that array lengths and
		// the trailing custom list decode and encode back unchanged.
		assertEquals(permalock.encodeBinary().toString(),
				new ThingMagicBlockPermalockOpSpecResult(permalock.encodeBinary()).encodeBinary().toString());
		assertEquals(changeEas.encodeBinary().toString(),
				new ThingMagicNXPG2IChangeEASOpSpecResult(changeEas.encodeBinary()).encodeBinary().toString());
		assertEquals(alarm.encodeBinary().toString(),
				new ThingMagicNXPG2IEASAlarmOpSpecResult(alarm.encodeBinary()).encodeBinary().toString());
		Gen2CustomParameters noList = new Gen2CustomParameters();
		// A null custom list must encode to the same bits as a fresh instance, so encodeBinary has
		// to handle null without throwing and without adding extra bits.
		noList.setCustomList(null);
		assertEquals(new Gen2CustomParameters().encodeBinary().toString(), noList.encodeBinary().toString());
	}
}
