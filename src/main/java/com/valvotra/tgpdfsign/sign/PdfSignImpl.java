/*
 * Adds, lists, merges and deletes signatures on a PDF held in one reader, where the signature
 * value itself is made by an outside signer. A signing pass runs SetSignatureInfo, then
 * CreateSignStamper to reserve space for the signature, then GetFileContent or GetFileContentBytes
 * to hand out the range stream, then AddSignData to write the returned signature (and an optional
 * timestamp) into the reserved space, and finally GetOutputB64 or GetOutputByte to collect the
 * signed document. The fields reader, output, stp, sap and signInfo carry state between these
 * calls, so their order matters. Public methods report failure as integer codes or empty results
 * instead of throwing.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgpdfsign.seal.SESeal;
import com.valvotra.tgtext.text.pdf.AcroFields;
import com.valvotra.tgtext.text.pdf.PRAcroForm;
import com.valvotra.tgtext.text.pdf.PdfDictionary;
import com.valvotra.tgtext.text.pdf.PdfName;
import com.valvotra.tgtext.text.pdf.PdfReader;
import com.valvotra.tgtext.text.pdf.PdfSignatureAppearance;
import com.valvotra.tgtext.text.pdf.PdfStamper;
import com.valvotra.tgtext.text.pdf.PdfString;
import com.valvotra.tgtext.text.pdf.parser.LocationTextExtractionStrategy;
import com.valvotra.tgtext.text.pdf.parser.PdfReaderContentParser;
import com.valvotra.tgtext.text.pdf.security.PdfPKCS7;
import com.valvotra.tgtext.text.pdf.security.TSAClient;
import com.valvotra.tgtext.text.pdf.security.TSAClientBouncyCastle;
import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PdfSignImpl {

    /**
     * Bytes reserved for the signature value: CreateSignStamper reserves 4000 * 2 + 2 = 8002
     * characters for Contents, that is 8000 hex digits plus the two angle brackets, and
     * AddSignData pads every signature to exactly 4000 bytes to fill that gap.
     */
    private static int SIGN_RANGE_SIZE = 4000;
    /**
     * Source document. setReader, setReaderByte and DeleteSignature close any earlier reader
     * before replacing it, and SearchKeyword and AddSignData close it when they finish, so a new
     * reader is needed after either of them.
     */
    private PdfReader reader;
    /**
     * Receives the stamped document. It is replaced by each CreateSignStamper or merge step and
     * read out by GetOutputB64 or GetOutputByte.
     */
    private ByteArrayOutputStream output;
    /**
     * Appearance from the current stamper. preClose and close on it split the signing pass across
     * CreateSignStamper and AddSignData, and its range stream feeds GetFileContent,
     * GetFileContentBytes and setFileHash.
     */
    private PdfSignatureAppearance sap;
    private PdfStamper stp;
    /**
     * Signature settings from SetSignatureInfo or from each merge entry. CreateSignStamper refuses
     * to run while it is null.
     */
    private Signature signInfo;

    /**
     * Lists the signatures in the PDF at args[0], opened with an empty password, one tab-separated
     * line each: name, certificate CN, sign date, verify flag and seal name, all read back from
     * the XML that GetAllSignature builds.
     */
    public static void main(String[] args) {
        String signInfo = "";
        PdfSignImpl pdfSignImpl = new PdfSignImpl();

        pdfSignImpl.setReader(args[0], "");
        signInfo = pdfSignImpl.GetAllSignature();

        Document doc = XmlUtil.parseStringToXML(signInfo);
        Element root = doc.getDocumentElement();
        NodeList nodes = root.getElementsByTagName("signInfo");
        List<SignBean> signs = null;
        signs = new ArrayList<SignBean>();
        for (int i = 0; i < nodes.getLength(); i++) {
            SignBean signBean = new SignBean((Element) nodes.item(i));
            signs.add(signBean);
        }
        for (SignBean s : signs) {
            System.out.println(s.getSignInfo().getSignatureName() + "\t" + s.getCertInfo().getCn() + "\t" + s.getSignInfo().getSignDate()
                    + "\t" + s.getSignInfo().getVerify() + "\t" + s.getSealName());
        }
    }

    public Signature getSignInfo() {
        return signInfo;
    }

    public ByteArrayOutputStream getOutput() {
        return output;
    }

    /**
     * Returns 1002 for an empty path, 1011 when the file cannot be read and 0 on success. srcPwd
     * must not be null, since its bytes are taken directly, and only IOException is turned into a
     * code.
     */
    public int setReader(String srcFile, String srcPwd) {
        try {
            if (StringUtil.isNull(srcFile)) {
                return 1002;
            }
            if (null != reader) {
                reader.close();
            }
            reader = new PdfReader(srcFile, srcPwd.getBytes());
            return 0;
        } catch (IOException e) {
            return 1011;
        }
    }

    /**
     * Base64 form of setReaderByte. Any decode or parse failure returns 4001, and an empty or null
     * string returns 1002. mergePdf relies on this overload to reopen each intermediate result.
     */
    public int setReaderByte(String srcByteB64) {
        try {
            if (null == srcByteB64 || srcByteB64.equals("")) {
                return 1002;
            }
            if (null != reader) {
                reader.close();
            }
            reader = new PdfReader(Base64.decode(srcByteB64));
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 4001;
        }
    }

    public int setReaderByte(byte[] filebyte) {
        try {
            if (null == filebyte) {
                return 1002;
            }
            if (null != reader) {
                reader.close();
            }
            reader = new PdfReader(filebyte);
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 4001;
        }
    }

    /**
     * Creates signInfo only when none exists, so a later call reloads the same object. A positive
     * result from LoadByXML is reported as 4001.
     */
    public int SetSignatureInfo(String xmlInfo) {
        if (null == xmlInfo || xmlInfo.equals("")) {
            return 1002;
        }
        if (null == signInfo) {
            signInfo = new Signature();
        }
        if (signInfo.LoadByXML(xmlInfo) > 0) {
            return 4001;
        } else {
            return 0;
        }
    }

    /**
     * Scans every page from 1 to the page count with a fresh LocationTextExtractionStrategy.
     * Non-empty per-page hits are joined with "|", so hits on pages 2 and 5 give "hit2|hit5". The
     * reader is closed afterwards, and any exception yields "".
     */
    public String SearchKeyword(String keyword) {
        if (null == reader) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try {
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            LocationTextExtractionStrategy location = null;
            String str = null;
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                location = new LocationTextExtractionStrategy();
                parser.processContent(i, location);
                str = location.GetKeywordLocation(i, keyword);
                if (!StringUtil.isNull(str)) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(str);
                }
            }
            // Closing here ends the reader's use. A signing pass after a search must call
            // setReader or setReaderByte again.
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * Needs signInfo and an open reader. It returns 1002 without signInfo, passes on any positive
     * code from Signature.CreateSignStamper, and returns 4002 if building the stamper throws.
     */
    public int CreateSignStamper() {
        if (null == signInfo) {
            return 1002;
        }
        try {
            if (null != output) {
                output.close();
            }
            output = new ByteArrayOutputStream();
            // '\0' keeps the source PDF version, and the final true opens the stamper in append
            // mode, so earlier signed revisions stay as they are.
            stp = PdfStamper.createSignature(reader, output, '\0', null, true);
            sap = stp.getSignatureAppearance();
            int retcode = 0;
            if ((retcode = signInfo.CreateSignStamper(sap, stp)) > 0) {
                return retcode;
            }
            HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
            exc.put(PdfName.CONTENTS, Integer.valueOf(SIGN_RANGE_SIZE * 2 + 2));
            // preClose fixes the byte layout and leaves the 8002-character Contents hole open.
            // After this the range stream can be read, and AddSignData must close the appearance
            // with a value of the same size.
            sap.preClose(exc);
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 4002;
        }
    }

    /**
     * Plain signing pass with no timestamp. Both public overloads store the result and hash on
     * signInfo.
     */
    public int AddSignData(String signResultB64, String hashB64) {
        return AddSignData(signResultB64, hashB64, false, null);
    }

    public int AddSignData(String signResultB64, String hashB64, String timestampUrl) {
        return AddSignData(signResultB64, hashB64, false, timestampUrl);
    }

    /**
     * Turns the Base64 CMS signature into the Contents entry and finishes the appearance. With a
     * timestamp URL, the first signer's signature bytes are timestamped and the token is set as
     * that signer's unsigned attributes before re-encoding. It returns 4004 if no token is
     * obtained and 4003 on any other failure. mergePDF true skips storing the result on signInfo.
     * The reader is always closed in finally, so a further pass needs a new reader.
     */
    private int AddSignData(String signResultB64, String hashB64, boolean mergePDF, String timestampUrl) {
        try {
            byte[] signResult = Base64.decode(signResultB64);
            if (null != timestampUrl) {
                CMSSignedData sd = new CMSSignedData(signResult);
                SignerInformationStore signers = sd.getSignerInfos();
                byte[] signature = null;
                // Only the first signer in the CMS structure is timestamped. Any other signers are
                // dropped, because the store is rebuilt from this single signer.
                SignerInformation signer = signers.getSigners().iterator().next();
                signature = signer.getSignature();
                ASN1EncodableVector aev = GetTimestamp(signature, timestampUrl);
                if (aev == null) {
                    return 4004;
                }
                AttributeTable at = new AttributeTable(aev);
                signer = SignerInformation.replaceUnsignedAttributes(signer, at);
                List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
                signerInfos.add(signer);
                sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(signerInfos));
                signResult = sd.getEncoded();
            }

            // The signature is copied into a zeroed 4000-byte buffer so the hex string is exactly
            // the 8000 reserved digits. A signature longer than 4000 bytes makes arraycopy throw,
            // and the caller then gets 4003.
            byte[] ext = new byte[SIGN_RANGE_SIZE];
            System.arraycopy(signResult, 0, ext, 0, signResult.length);
            PdfString str = new PdfString(ext);
            str = str.setHexWriting(true);
            PdfDictionary dic = new PdfDictionary();
            dic.put(PdfName.CONTENTS, str);
            sap.close(dic);

            if (!mergePDF) {
                signInfo.setSignResult(signResultB64);
                signInfo.setHashB64(hashB64);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 4003;
        } finally {
            if (null != reader) {
                reader.close();
            }
        }
        return 0;
    }

    /**
     * Builds the unsigned-attribute vector holding one timestamp attribute. The imprint sent to
     * the TSA is the SHA-1 digest of the raw signature bytes, and the attribute is the sequence
     * {OID, SET{token}}, with the token parsed back from the TSA reply as an ASN.1 sequence. Any
     * failure, network or parsing included, is printed and returns null.
     */
    private ASN1EncodableVector GetTimestamp(byte[] signature, String timestampUrl) {
        try {
            byte[] tsImprint = null;
            MessageDigest md = MessageDigest.getInstance("sha-1");
            md.update(signature);
            tsImprint = md.digest();
            TSAClient tsc = new TSAClientBouncyCastle(timestampUrl, null, null);
            // Retrieve the timestamp token
            String ID_TIME_STAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";

            ASN1InputStream tempstream = new ASN1InputStream(new ByteArrayInputStream(tsc.getTimeStampToken(tsImprint)));
            ASN1EncodableVector unauthAttributes = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier(ID_TIME_STAMP_TOKEN));
            ASN1Sequence seq = (ASN1Sequence) tempstream.readObject();
            v.add(new DERSet(seq));

            unauthAttributes.add(new DERSequence(v));
            return unauthAttributes;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 of the whole output, taken before the stamper and stream are closed. It returns ""
     * with no output or on any exception. mergePdf feeds this string back into setReaderByte.
     */
    public String GetOutputB64() {
        if (null == output) {
            return "";
        }
        String content = "";
        try {
            content = Base64.encode(output.toByteArray());
            stp.close();
            output.close();
            return content;
        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * Byte form of GetOutputB64. If closing fails after the bytes were copied, the copied bytes
     * are still returned, and null is returned only when there is no output or the copy itself
     * fails.
     */
    public byte[] GetOutputByte() {
        byte[] content = null;
        if (null == output) {
            return null;
        }
        try {
            content = output.toByteArray();
            stp.close();
            output.close();
            return content;
        } catch (Exception ex) {
            return content;
        }
    }


    public String GetSignDate() {
        if (null != signInfo) {
            return signInfo.getSignDate();
        }
        return "";
    }

    /**
     * Base64 of the appearance's range stream, read in 1024-byte chunks. It is only meaningful
     * after CreateSignStamper has called preClose, returns "" when no appearance exists, and
     * returns "" on any read error.
     */
    public String GetFileContent() {
        if (null == sap) {
            return "";
        }
        String content = "";
        try {
            InputStream is = sap.getRangeStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int bufSize = 1024;
            byte[] buf = new byte[bufSize];
            int len = 0;
            while (-1 != (len = is.read(buf, 0, bufSize))) {
                out.write(buf, 0, len);
            }
            is.close();
            content = Base64.encode(out.toByteArray());
            out.close();
            return content;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Same data as GetFileContent but as raw bytes, with null instead of "" when nothing can be
     * read.
     */
    public byte[] GetFileContentBytes() {
        if (null == sap) {
            return null;
        }

        byte[] content = null;
        try {
            InputStream is = sap.getRangeStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int bufSize = 1024;
            byte[] buf = new byte[bufSize];
            int len = 0;
            while (-1 != (len = is.read(buf, 0, bufSize))) {
                out.write(buf, 0, len);
            }
            is.close();
            content = out.toByteArray();
            out.close();
            return content;
        } catch (Exception ex) {
            return content;
        }
    }

    /**
     * Reads the same range stream as GetFileContentBytes and stores its Base64 SHA-1 digest on
     * signInfo as hashB64.
     */
    private void setFileHash() throws IOException {
        InputStream is = sap.getRangeStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        int len = 0;
        while (-1 != (len = is.read(buf, 0, bufSize))) {
            out.write(buf, 0, len);
        }
        is.close();
        String hash64 = SOF_GetHashDigest(out.toByteArray());
        signInfo.setHashB64(hash64);
        out.close();
    }


    /**
     * Returns the Base64 SHA-1 digest of dataBytes, or null if the digest cannot be created.
     */
    private String SOF_GetHashDigest(byte[] dataBytes) {
        byte[] result = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("sha1");
            md.update(dataBytes);
            result = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encode(result);
    }

    /**
     * True when str holds any character from U+4E00 to U+9FA5. Callers pass one character at a
     * time.
     */
    private static boolean IsChinese(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find())
            return true;
        return false;
    }

    /**
     * Width in half-width units: CJK characters from that range count 2 and all others count 1, so
     * "AB中" gives 4. GenerateImage divides by this to estimate one unit's pixel width.
     */
    private static int GetTextSize(String textContent) {
        int length = 0;
        for (int i = 0; i < textContent.length(); i++) {
            String str = textContent.substring(i, i + 1);
            if (IsChinese(str)) {
                length += 2;
            } else {
                length += 1;
            }
        }
        return length;
    }

    /**
     * Renders text as a transparent PNG and returns it as Base64, or "" for empty text or any
     * drawing or encoding failure. color is "r,g,b", for example "255,0,0". Any other shape leaves
     * black, and non-numeric parts throw NumberFormatException. A width or height of zero or less
     * means the size is taken from the text's own one-line metrics.
     */
    public static String GenerateImage(String textContent, int fontType, int fontSize, String color,
                                       float imgWidth, float imgHeight) {
        String imgB64 = "";
        if (StringUtil.isNull(textContent)) {
            return "";
        }
        int red = 0;
        int green = 0;
        int blue = 0;
        if (!StringUtil.isNull(color)) {
            String[] c = color.split(",");
            if (c.length == 3) {
                red = Integer.parseInt(c[0]);
                green = Integer.parseInt(c[1]);
                blue = Integer.parseInt(c[2]);
            }
        }
        // This 100x100 image only supplies a Graphics object for font metrics. The real canvas is
        // made after the line breaks are known.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics tempGraphics = image.createGraphics();
        Font font = null;
        // 0 and 1 pick two named bold families, and 2 or any other value falls back to a third,
        // all at fontSize.
        switch (fontType) {
            case 0:
                font = new Font("仿宋", Font.BOLD, fontSize);
                break;
            case 1:
                font = new Font("黑体", Font.BOLD, fontSize);
                break;
            case 2:
            default:
                font = new Font("宋体", Font.BOLD, fontSize);
                break;
        }
        int text_width = tempGraphics.getFontMetrics(font).stringWidth(textContent);
        int text_height = tempGraphics.getFontMetrics(font).getHeight();
        if (imgWidth <= 0 || imgHeight <= 0) {
            imgWidth = text_width;
            imgHeight = text_height;
        }

        int textLen = GetTextSize(textContent);
        // Per-unit pixel width. For example, a text_width of 120 over 6 units gives charLen 20, a
        // CJK character is taken as 40 pixels and any other character as 20.
        int charLen = (int) Math.floor(text_width / textLen);
        tempGraphics.dispose();
        int textIndex = 0;
        int lineLen = 0;
        int line = 1;
        StringBuilder sb = new StringBuilder(textContent);
        // Example with imgWidth 50 and charLen 20 on "ABCD": A makes 20, B makes 40, and C makes
        // 60 > 50, so a newline goes in before C and C is counted again as 20, then D makes 40.
        // The result is "AB\nCD" on 2 lines.
        for (int i = 0; i < textContent.length(); i++) {
            String str = textContent.substring(i, i + 1);
            int strLen = IsChinese(str) ? 2 * charLen : charLen;
            lineLen += strLen;
            // When a line overflows, a newline goes in before the current character and i--
            // measures that character again on the new line. textIndex still advances, and that
            // accounts for the inserted character. A character wider than the image on its own
            // stays on its line.
            if (lineLen > imgWidth && lineLen > strLen) {
                sb = sb.insert(textIndex, "\n");
                lineLen = 0;
                line++;
                i--;
            }
            textIndex++;
        }
        textContent = sb.toString();
        // Height allows one text_height per line plus 1 pixel, but never more than imgHeight, so
        // lines past that height are cut off.
        float height = text_height * line + 1;
        height = (height > imgHeight) ? imgHeight : height;
        // The canvas is the text width plus 10 pixels when the text is narrower than imgWidth,
        // otherwise imgWidth plus 10. With no size given both paths give text_width + 10.
        if (text_width < imgWidth) {
            image = new BufferedImage((int) Math.ceil(text_width + 10), (int) Math.ceil(height), BufferedImage.TYPE_INT_ARGB);
        } else {
            image = new BufferedImage((int) Math.ceil(imgWidth * 1.0 + 10), (int) Math.ceil(height), BufferedImage.TYPE_INT_ARGB);
        }
        Graphics2D g = image.createGraphics();
        try {
            g.setFont(font);
            //渐变色设置
            float[] fractions = new float[]{0.0f, 0.3f, 1.0f};
            // All three stops have the same colour, so the gradient paints one solid colour.
            Color[] colors = new Color[]{new Color(red, green, blue), new Color(red, green, blue), new Color(red, green, blue)};
            LinearGradientPaint paint = new LinearGradientPaint(
                    0, 0,
                    image.getWidth(), image.getHeight(),
                    fractions, colors
            );
            g.setPaint(paint);
            String[] lines = textContent.split("\n");
            for (int k = 0; k < lines.length; k++) {
                // Each line is centred horizontally. The first baseline puts the whole block of
                // lines vertically in the middle, and each further line sits text_height lower.
                g.drawString(lines[k], (image.getWidth() - g.getFontMetrics().stringWidth(lines[k])) / 2,
                        (image.getHeight() - (lines.length - 1) * text_height - font.getSize()) / 2 + font.getSize() + k * text_height);
            }
            g.dispose();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            imgB64 = Base64.encode(baos.toByteArray());
            baos.close();
            return imgB64;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds "<signatures>...</signatures>" with one signInfo element per signature field, in
     * AcroForm field order. Names containing "_QF_" or "_QRCode" are skipped. GetSignInfo is tried
     * first and GetSignInfoOld is used when it yields "". It returns "" with no reader or form. An
     * exception stops the loop but still returns the elements gathered so far inside the closing
     * tag.
     */
    public String GetAllSignature() {
        if (null == reader || null == reader.getAcroForm()) {
            return "";
        }
        AcroFields af = reader.getAcroFields();
        List<String> signatureNames = af.getSignatureNames();
        StringBuffer result = new StringBuffer();
        try {
            result.append("<signatures>");
            List<PRAcroForm.FieldInformation> fields = reader.getAcroForm().getFields();
            PRAcroForm.FieldInformation fin = null;

            String name = null;
            String signDetail = null;
            int number = 0;
            for (int k = 0; k < fields.size(); k++) {
                fin = fields.get(k);
                number = fin.getRef().getNumber();
                name = fin.getName();
                if (signatureNames.contains(name) && !name.contains("_QF_") && !name.contains("_QRCode")) {
                    signDetail = GetSignInfo(af, name, number);
                    if (StringUtil.isNull(signDetail)) {
                        signDetail = GetSignInfoOld(af, name, number);
                    }
                    result.append(signDetail);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        result.append("</signatures>");
        return result.toString();
    }

    public int GetPageNum() {
        int pageNum = 0;
        if (null == reader) {
            return pageNum;
        }
        pageNum = reader.getNumberOfPages();
        return pageNum;
    }

    /**
     * Maps an object number to the signature field name, with any "_QF_" suffix cut off, so
     * "s1_QF_2" becomes "s1". It returns "" when no field has that number or when the cut name is
     * not a signature.
     */
    private String GetSignName(PdfReader pdfReader, int xrefId) {
        String result = "";
        AcroFields af = pdfReader.getAcroFields();
        if (null == af) {
            return "";
        }
        List<String> signatureNames = af.getSignatureNames();
        List<PRAcroForm.FieldInformation> fields = pdfReader.getAcroForm().getFields();
        PRAcroForm.FieldInformation fin = null;
        int number = 0;
        String name = null;
        for (int k = 0; k < fields.size(); k++) {
            fin = fields.get(k);
            number = fin.getRef().getNumber();
            name = fin.getName();
            if (number == xrefId) {
                if (name.contains("_QF_")) {
                    int i = name.indexOf("_QF_");
                    name = name.substring(0, i);
                }
                if (signatureNames.contains(name)) {
                    result = name;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Removes only the latest signature by overwriting filePath with the revision before it. It
     * returns 0 on success, 1 when there is no form or no revision can be extracted, 2 when xrefId
     * names no signature, 5 when it is not the last signature, and 9 on I/O failure.
     */
    public int DeleteSignature(String filePath, int xrefId) {
        int result = 0;
        try {
            if (null != reader) {
                reader.close();
            }
            reader = new PdfReader(filePath);
            if (null == reader || null == reader.getAcroForm()) {
                result = 1;
                return result;
            }
            AcroFields af = reader.getAcroFields();
            String name = null;
            name = GetSignName(reader, xrefId);
            if (StringUtil.isNull(name)) {
                result = 2;
                return result;
            }
            if (!af.isLastSignature(name)) {
                result = 5;
                return result;
            }
            // The revision is fully buffered and the reader is closed before the FileOutputStream
            // truncates the same path the reader was opened from.
            InputStream lastRevision = af.extractLastRevision(name);
            if (null != lastRevision) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int bufSize = 1024;
                byte[] buf = new byte[bufSize];
                int len = 0;
                while (-1 != (len = lastRevision.read(buf, 0, bufSize))) {
                    out.write(buf, 0, len);
                }
                lastRevision.close();
                reader.close();

                byte[] buf2 = out.toByteArray();
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.write(buf2, 0, buf2.length);
                fos.flush();
                fos.close();
            } else {
                result = 1;
            }
        } catch (IOException e) {
            result = 9;
        } finally {
            if (null != reader) {
                reader.close();
            }
        }
        return result;
    }

    /**
     * Reads the Base64 GB2312 XML in the contact info, which holds seal, signDate, sid, certSN and
     * isCloud, and builds one signInfo element. It returns "" when there is no contact info or on
     * any exception, and the caller then falls back to GetSignInfoOld. Position and size come from
     * the field's first widget.
     */
    private String GetSignInfo(AcroFields af, String name, int number) {
        StringBuilder result = new StringBuilder();
        String strCN = null;
        String signDate = null;
        String signId = null;
        boolean isModify = false;
        String certSN = null;
        String sealType = null;
        String isCloud = null;
        String sealName = null;
        String certSDate = null;
        String certEDate = null;
        String certIssuer = null;
        String timeFrom = "local";
        String sealB64 = null;
        try {
            List<AcroFields.FieldPosition> pos = af.getFieldPositions(name);
            PdfDictionary sig = af.getSignatureDictionary(name);
            PdfString psContact = sig.getAsString(PdfName.CONTACTINFO);
            if (null == psContact) {
                return "";
            }
            String contact = psContact.toUnicodeString();
            byte[] contactByte = Base64.decode(contact);
            contact = new String(contactByte, "gb2312");
            Document document = XmlUtil.parseStringToXML(contact);
            Element root = document.getDocumentElement();
            String sealInfo = XmlUtil.getElementText(root, "seal");
            SESeal seal = new SESeal();
            seal.loadByXML(sealInfo);
            sealType = seal.getSealInfo().getProperty().getType();
            sealName = seal.getSealInfo().getProperty().getName();
            strCN = seal.getSealInfo().getProperty().getCert();
            sealB64 = seal.getSealInfo().getPicture().getData();
            signDate = XmlUtil.getElementText(root, "signDate");
            signId = XmlUtil.getElementText(root, "sid");

            // verify is "1" only when this signature covers the whole file. A later revision after
            // it gives "0".
            if (!af.signatureCoversWholeDocument(name)) {
                isModify = true;
            }
            // Names containing "_SM2" skip PKCS#7 verification. Their CN stays the seal's
            // certificate property, and the certificate dates and issuer stay null and are written
            // as the text "null".
            if (!name.contains("_SM2")) {
                PdfPKCS7 pk = af.verifySignature(name);
                Signature sign = new Signature();

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                X509Certificate cert = pk.getSigningCertificate();
                strCN = sign.getCertCN(cert);
                certSDate = df.format(cert.getNotBefore());
                certEDate = df.format(cert.getNotAfter());
                certIssuer = sign.getCertIssuerCN(cert);
                // A timestamp date takes priority and sets timeFrom to "tsa". The signer's own
                // signing time is used only when the XML gave no signDate.
                if (null != pk.getTimeStampDate()) {
                    signDate = df.format(pk.getTimeStampDate().getTime());
                    timeFrom = "tsa";
                } else if (StringUtil.isNull(signDate) && null != pk.getSignDate()) {
                    signDate = df.format(pk.getSignDate().getTime());
                }
            }
            certSN = XmlUtil.getElementText(root, "certSN");
            isCloud = XmlUtil.getElementText(root, "isCloud");
            if (StringUtil.isNull(isCloud)) {
                isCloud = "0";
            }
            result.append("<signInfo>");
            result.append("<xrefId>").append(number).append("</xrefId>");
            result.append("<name>").append(name).append("</name>");
            result.append("<verify>").append(isModify ? "0" : "1").append("</verify>");
            result.append("<certcn>").append(strCN).append("</certcn>");
            result.append("<certsn>").append(certSN).append("</certsn>");
            result.append("<certSDate>").append(certSDate).append("</certSDate>");
            result.append("<certEDate>").append(certEDate).append("</certEDate>");
            result.append("<certIssuer>").append(certIssuer).append("</certIssuer>");
            result.append("<pageno>").append(pos.get(0).page).append("</pageno>");
            result.append("<posx>").append(pos.get(0).position.getLeft()).append("</posx>");
            result.append("<posy>").append(pos.get(0).position.getBottom()).append("</posy>");
            result.append("<posw>").append(pos.get(0).position.getRight() - pos.get(0).position.getLeft()).append("</posw>");
            result.append("<posh>").append(pos.get(0).position.getTop() - pos.get(0).position.getBottom()).append("</posh>");
            result.append("<signDate>").append(signDate).append("</signDate>");
            result.append("<timeFrom>").append(timeFrom).append("</timeFrom>");
            result.append("<signId>").append(signId).append("</signId>");
            result.append("<sealType>").append(sealType).append("</sealType>");
            result.append("<sealB64>").append(sealB64).append("</sealB64>");
            result.append("<isCloud>").append(isCloud).append("</isCloud>");
            result.append("<sealName>").append(sealName).append("</sealName>");
            result.append("</signInfo>");
        } catch (Exception ex) {
            return "";
        }
        return result.toString();
    }

    /**
     * Fallback for signatures without contact info, built only from PKCS#7 data. The certificate
     * serial is in lower-case hex, signId is the reason, sealName is empty, and sealType and
     * sealB64 appear as "null". It does not catch exceptions, so a failure here ends
     * GetAllSignature's loop.
     */
    private String GetSignInfoOld(AcroFields af, String name, int number) {
        StringBuilder result = new StringBuilder();
        String strCN = null;
        String signDate = "";
        String signId = null;
        boolean isModify = false;
        String certSN = null;
        String sealType = null;
        String isCloud = "0";
        String certSDate = null;
        String certEDate = null;
        String certIssuer = null;
        String timeFrom = "local";
        String sealB64 = null;
        List<AcroFields.FieldPosition> pos = af.getFieldPositions(name);

        if (!af.signatureCoversWholeDocument(name)) {
            isModify = true;
        }
        PdfPKCS7 pk = af.verifySignature(name);
        Signature sign = new Signature();

        X509Certificate cert = pk.getSigningCertificate();
        strCN = sign.getCertCN(cert);
        certSN = cert.getSerialNumber().toString(16);
        signId = pk.getReason();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        certSDate = df.format(cert.getNotBefore());
        certEDate = df.format(cert.getNotAfter());
        certIssuer = sign.getCertIssuerCN(cert);
        if (null != pk.getTimeStampDate()) {
            signDate = df.format(pk.getTimeStampDate().getTime());
            timeFrom = "tsa";
        } else if (null != pk.getSignDate()) {
            signDate = df.format(pk.getSignDate().getTime());
        }

        result.append("<signInfo>");
        result.append("<xrefId>").append(number).append("</xrefId>");
        result.append("<name>").append(name).append("</name>");
        result.append("<verify>").append(isModify ? "0" : "1").append("</verify>");
        result.append("<certcn>").append(strCN).append("</certcn>");
        result.append("<certsn>").append(certSN).append("</certsn>");
        result.append("<certSDate>").append(certSDate).append("</certSDate>");
        result.append("<certEDate>").append(certEDate).append("</certEDate>");
        result.append("<certIssuer>").append(certIssuer).append("</certIssuer>");
        result.append("<pageno>").append(pos.get(0).page).append("</pageno>");
        result.append("<posx>").append(pos.get(0).position.getLeft()).append("</posx>");
        result.append("<posy>").append(pos.get(0).position.getBottom()).append("</posy>");
        result.append("<posw>").append(pos.get(0).position.getRight() - pos.get(0).position.getLeft()).append("</posw>");
        result.append("<posh>").append(pos.get(0).position.getTop() - pos.get(0).position.getBottom()).append("</posh>");

        result.append("<signDate>").append(signDate).append("</signDate>");
        result.append("<timeFrom>").append(timeFrom).append("</timeFrom>");
        result.append("<signId>").append(signId).append("</signId>");
        result.append("<sealType>").append(sealType).append("</sealType>");
        result.append("<sealB64>").append(sealB64).append("</sealB64>");
        result.append("<isCloud>").append(isCloud).append("</isCloud>");
        result.append("<sealName>").append("").append("</sealName>");
        result.append("</signInfo>");

        return result.toString();
    }

    /**
     * Replays stored signatures from mergeInfo's signature elements onto srcFile in order and
     * writes the last result to dstFile. Each entry builds a stamper, preCloses it over the
     * entry's merge range, and inserts the stored signature through AddSignData without storing
     * the result on signInfo. setReader's code is returned if opening fails, a positive signing
     * code is returned at once, and any exception gives 1035.
     */
    public int mergePdf(String srcFile, String srcPwd, String mergeInfo, String dstFile) {
        int retcode = 0;
        if (0 != (retcode = setReader(srcFile, srcPwd))) {
            return retcode;
        }
        FileOutputStream fsOutput = null;
        try {
            Document doc = XmlUtil.parseStringToXML(mergeInfo);
            Element root = doc.getDocumentElement();
            NodeList signs = root.getElementsByTagName("signature");
            String outB64 = null;

            for (int i = 0; i < signs.getLength(); i++) {
                // A fresh Signature per entry, so settings never carry over between entries.
                signInfo = new Signature();
                // entries that fail to load, or whose previous output cannot be reopened, are skipped
                if (signInfo.loadMergeByXML((Element) signs.item(i)) <= 0
                        && (i <= 0 || 0 == setReaderByte(outB64))) {
                    // After the first entry, AddSignData has closed the reader, so setReaderByte
                    // in the condition above reopens it from the previous entry's output. Each
                    // signature is therefore layered onto the one before it.
                    if (null != output) {
                        output.close();
                    }
                    output = new ByteArrayOutputStream();
                    stp = PdfStamper.createSignature(reader, output, '\0', null, true);
                    sap = stp.getSignatureAppearance();
                    if ((retcode = signInfo.CreateSignStamper(sap, stp)) > 0) {
                        return retcode;
                    }
                    HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
                    exc.put(PdfName.CONTENTS, Integer.valueOf(SIGN_RANGE_SIZE * 2 + 2));
                    sap.preClose(exc, true, signInfo.getMergeRange());

                    if ((retcode = AddSignData(signInfo.getMergeSignResult(), signInfo.getMergeHashB64(), true, null)) > 0) {
                        return retcode;
                    }
                    // GetOutputB64 also closes the stamper, leaving outB64 as the only carrier of
                    // this step's result.
                    outB64 = GetOutputB64();
                }
            }
            fsOutput = new FileOutputStream(dstFile);
            byte[] outByte = Base64.decode(outB64);
            fsOutput.write(outByte, 0, outByte.length);
            fsOutput.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1035;
        } finally {
            if (null != reader) {
                reader.close();
            }
            if (null != fsOutput) {
                try {
                    fsOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retcode;
    }


}
