/*
 * Holds the settings for one seal signature on a PDF, fills them from XML and uses them to set up
 * a PdfSignatureAppearance and PdfStamper before signing. LoadByXML or loadMergeByXML fills the
 * fields; CreateSignStamper then branches on signType. Type 1 places the seal on one page, type 2
 * puts the same seal image on a list of pages, and type 3 cuts the seal into slices laid along the
 * page edge across a run of pages. In every branch it ends by attaching the crypto dictionary. The
 * mutable state is shared across these calls: signDate is filled in before toXMLString is encoded
 * into the contact field, and GetQFSealNum must set qfSealCount and qfPerSealNum before
 * SetSignAppearanceQF reads them.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgpdfsign.seal.SESeal;
import com.valvotra.tgtext.text.Image;
import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.pdf.PdfAnnotation;
import com.valvotra.tgtext.text.pdf.PdfDate;
import com.valvotra.tgtext.text.pdf.PdfFormField;
import com.valvotra.tgtext.text.pdf.PdfIndirectReference;
import com.valvotra.tgtext.text.pdf.PdfName;
import com.valvotra.tgtext.text.pdf.PdfReader;
import com.valvotra.tgtext.text.pdf.PdfSignature;
import com.valvotra.tgtext.text.pdf.PdfSignatureAppearance;
import com.valvotra.tgtext.text.pdf.PdfStamper;
import com.valvotra.tgtext.text.pdf.PdfWriter;
import com.valvotra.tgtext.util.XmlUtil;
import com.valvotra.tgtext.xmp.impl.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Signature
{
    /**
     * Shared formatter for signDate, used by setSignDate(Date) and by CreateSignStamper when it
     * rewrites the date from the appearance.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Chooses the branch in CreateSignStamper: 1, 2 or 3; any other value sets up no appearance
     * but still builds the crypto dictionary.
     */
    private int signType;
    private String sid;
    private String certB64;
    /**
     * Page spec as text: a single number for type 1, "0" for all pages, or a comma list of numbers
     * and "a-b" ranges that GetPageNums expands.
     */
    private String posPage;
    private String hashB64;
    private String signDate;
    private String signatureAlgorithm;

    /**
     * posX and posY give the seal centre for types 1 and 2; type 3 uses only posY, as the centre
     * along the page edge.
     */
    private float posX;
    private float posY;
    private SESeal seal;

    /**
     * Filled by GetQFSealNum from the page count; SetSignAppearanceQF reads both values to split
     * pages among seals.
     */
    private int qfSealCount;
    private int qfPerSealNum;

    /**
     * Only written back out by toXMLString; LoadByXML may override the default of 1.
     */
    private int isCloud = 1;
    private String fieldName;           // 域名称
    private long mergeRange;            // 合并规则

    private String signResult;          // 签名结果
    private String mergeSignResult;     // 合章签名结果
    private String mergeHashB64;        // 合章的哈希值
    public String getMergeHashB64()
    {
        return mergeHashB64;
    }

    /**
     * Defaults give a single-page seal on page 1 centred at (100,100) with SHA1/RSA and an empty
     * SESeal, so setters and loaders only need to override what differs.
     */
    public Signature()
    {
        signType = 1;
        posPage = "1";
        posX = 100;
        posY = 100;
        signatureAlgorithm = "SGD_SHA1_RSA";
        seal = new SESeal();
    }

    public String getSignDate()
    {
        return signDate;
    }

    public String getSignResult()
    {
        return signResult;
    }

    public void setSignResult(String signResult)
    {
        this.signResult = signResult;
    }

    /**
     * A null date is ignored, leaving any earlier value in place.
     */
    public void setSignDate(Date signDate)
    {
        if (null == signDate)
        {
            return;
        }
        this.signDate = dateTimeFormat.format(signDate);
    }

    public String getCertB64()
    {
        return this.certB64;
    }

    public void setCertB64(String certB64)
    {
        this.certB64 = certB64;
    }

    public String getHashB64()
    {
        return hashB64;
    }

    public String getSid()
    {
        return this.sid;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }

    public SESeal getSeal()
    {
        return this.seal;
    }

    public void setHashB64(String hashB64)
    {
        this.hashB64 = hashB64;
    }

    public void setPosPage(String posPage)
    {
        this.posPage = posPage;
    }

    public void setPosX(float posX)
    {
        this.posX = posX;
    }

    public void setPosY(float posY)
    {
        this.posY = posY;
    }

    public int getSignType()
    {
        return signType;
    }

    public void setSignType(int signType)
    {
        this.signType = signType;
    }

    public String getSignatureAlgorithm()
    {
        return this.signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String algo)
    {
        signatureAlgorithm = algo;
    }

    public int getQfSealCount()
    {
        return this.qfSealCount;
    }

    public void setQfSealCount(int qfSealCount)
    {
        this.qfSealCount = qfSealCount;
    }

    public int getQfPerSealNum()
    {
        return qfPerSealNum;
    }

    public void setQfPerSealNum(int qfPerSealNum)
    {
        this.qfPerSealNum = qfPerSealNum;
    }

    public float getPosX()
    {
        return this.posX;
    }

    public float getPosY()
    {
        return this.posY;
    }

    public long getMergeRange()
    {
        return this.mergeRange;
    }

    public String getMergeSignResult()
    {
        return this.mergeSignResult;
    }
    public void setSeal(SESeal seal)
    {
        this.seal = seal;
    }

    /**
     * Stored verbatim, with no check that it matches the yyyy-MM-dd HH:mm:ss form used elsewhere.
     */
    public void setSignDate(String signDate)
    {
        this.signDate = signDate;
    }

    /**
     * Returns 0 when posPage is not one plain integer, e.g. for "0", "1-3" or "2,4", so callers
     * cannot tell "all pages" from a bad value.
     */
    public int getPosPage()
    {
        int page = 0;
        try
        {
            page = Integer.parseInt(this.posPage);
        } 
        catch (Exception ex)
        {
        }
        return page;
    }

    /**
     * Returns 0 on success, 1 when sid, certB64 or sealData is missing, 2 when the seal data fails
     * to load and 9 on any exception. Fields read before the failure point keep their new values.
     * StringUtil.isNull also treats the text "null" as missing.
     */
    public int LoadByXML(String xmlInfo)
    {
        try
        {
            Element root = null;
            Document doc = XmlUtil.parseStringToXML(xmlInfo);
            root = doc.getDocumentElement();
            String str = null;

            // 签名类型
            str = XmlUtil.getElementText(root, "signType");
            if (!StringUtil.isNull(str))
            {
                this.signType = Integer.parseInt(str);
            }

            // 算法标识
            str = XmlUtil.getElementText(root, "algType");
            // Only the value 2 switches to SM3/SM2; any other number leaves the current algorithm
            // as it is.
            if (!StringUtil.isNull(str))
            {
                int i = Integer.parseInt(str);
                if (i == 2)
                {
                    this.signatureAlgorithm = "SGD_SM3_SM2";
                }
            }

            // sid
            str = XmlUtil.getElementText(root, "sid");

            // sid and certB64 are required, so an empty value stops loading here with code 1.
            if (StringUtil.isNull(str))
                return 1;
            else
                this.sid = str;

            // certB64
            str = XmlUtil.getElementText(root, "certB64");
            if (StringUtil.isNull(str))
                return 1;
            else
                this.certB64 = str;

            // posPage
            str = XmlUtil.getElementText(root, "posPage");
            if (!StringUtil.isNull(str))
            {
                this.posPage = str;
            }

            // posX
            str = XmlUtil.getElementText(root, "posX");
            if (!StringUtil.isNull(str))
            {
                this.posX = Float.parseFloat(str);
            }

            // isCloud
            str = XmlUtil.getElementText(root, "isCloud");
            if (!StringUtil.isNull(str))
            {
                this.isCloud = Integer.parseInt(str);
            }

            // posY
            str = XmlUtil.getElementText(root, "posY");
            if (!StringUtil.isNull(str))
            {
                this.posY = Float.parseFloat(str);
            }

            // sealData
            str = XmlUtil.getElementText(root, "sealData");
            if (StringUtil.isNull(str))
                return 1;
            // Any positive result from SESeal.loadByXML is reported as 2; the waterMark step below
            // is then skipped.
            if (this.seal.loadByXML(str) > 0)
            {
                return 2;
            }

            // The waterMark element is optional and is applied to the seal picture only after the
            // seal itself has loaded.
            Element wmEle = XmlUtil.getElement(root, "waterMark");
            if (null != wmEle)
            {
                this.seal.getSealInfo().getPicture().setWaterMark(wmEle);
            }
        } 
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 9;
        }

        return 0;
    }

    /**
     * Decodes the trimmed Base64 text as one DER or PEM X.509 certificate. It returns null when
     * certB64 is empty or when decoding or parsing throws.
     */
    public X509Certificate getSignCertX509()
    {
        if (StringUtil.isNull(this.certB64))
        {
            return null;
        }
        CertificateFactory cf = null;
        X509Certificate cert = null;

        try
        {
            byte[] ciphertext = com.valvotra.tgtext.util.Base64.decode(this.certB64.trim());
            InputStream certis = new ByteArrayInputStream(ciphertext);
            cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(certis);
            return cert;
        } 
        catch (Exception e)
        {
        }
        return null;
    }

    public Rectangle getSealArea()
    {
        Rectangle rect = null;
        float lx;
        float ly;
        // The rectangle is 0.78 of the picture size, rounded up, and centred on (posX,posY). For
        // example, a 101x101 picture gives lx = ceil(78.78) = 79, so at (100,100) the rectangle
        // spans 60.5 to 139.5 on both axes.
        lx =  (int)Math.ceil(this.seal.getSealInfo().getPicture().getWidth()*0.78f);
        ly =  (int)Math.ceil(this.seal.getSealInfo().getPicture().getHeight()*0.78f);
        rect = new Rectangle(this.posX - lx/2, this.posY - ly/2, this.posX + lx/2, this.posY + ly/2);
        return rect;
    }

    // 骑缝章区域：贴页面边缘，纵向以posY为中心
    private Rectangle GetQFSealArea(PdfReader reader, int pageNum, int sealNum)
    {
        Rectangle rect = null;
        int offset = 82;
        // Each page shows one vertical slice, so the width is the picture width divided by the
        // number of pages sharing this seal. The height is the picture height plus 82.
        float sealWidth = this.seal.getSealInfo().getPicture().getWidth() / sealNum;
        float sealHeight = this.seal.getSealInfo().getPicture().getHeight() + offset;

        Rectangle pageRect = reader.getCropBox(pageNum);

        // On a page rotated by 90 the strip runs along the top of the crop box; otherwise it hugs
        // the right edge. In both cases it is inset 3 units and centred on posY.
        if (0 == (reader.getPageRotation(pageNum) - 90) % 360)
        {
            rect = new Rectangle(this.posY - sealHeight / 2, pageRect.getTop() - sealWidth - 3, this.posY + sealHeight / 2, pageRect.getTop() - 3);
        } 
        else
        {
            rect = new Rectangle(pageRect.getRight() - sealWidth - 3, this.posY - sealHeight / 2, pageRect.getRight() - 3, this.posY + sealHeight / 2);
        }

        return rect;
    }

    /**
     * Same parsing as getPosPage; non-numeric or range specs give 0.
     */
    private int GetPosPage()
    {
        int page = 0;
        try
        {
            page = Integer.parseInt(this.posPage);
        } 
        catch (Exception ex)
        {
        }
        return page;
    }

    /**
     * Takes the text after the first "CN=" up to the next comma, or to the end. For example,
     * "CN=Test Signer, O=Org" gives "Test Signer". A DN without "CN=" makes indexOf return -1, and
     * substring then throws.
     */
    public String getCertCN(X509Certificate cert)
    {
        String dn = cert.getSubjectDN().toString();
        String strCN = null;
        dn = dn.substring(dn.indexOf("CN="));
        // After the substring the DN starts with "CN=", so any comma found is at an index above 0.
        if (dn.indexOf(",") > 0)
        {
            strCN = dn.substring(dn.indexOf("CN=") + 3, dn.indexOf(","));
        } 
        else
        {
            strCN = dn.substring(dn.indexOf("CN=") + 3);
        }
        return strCN;
    }

    /**
     * Same CN extraction as getCertCN, applied to the issuer DN.
     */
    public String getCertIssuerCN(X509Certificate cert)
    {
        String dn = cert.getIssuerDN().toString();
        String strCN = null;
        dn = dn.substring(dn.indexOf("CN="));
        if (dn.indexOf(",") > 0)
        {
            strCN = dn.substring(dn.indexOf("CN=") + 3, dn.indexOf(","));
        } 
        else
        {
            strCN = dn.substring(dn.indexOf("CN=") + 3);
        }
        return strCN;
    }

    /**
     * Builds the XML that SetSignAppearance stores Base64-encoded as the signature contact. It
     * re-parses certB64 itself for the hex serial number, so certB64 must decode to a certificate
     * here whatever the algorithm. Values are appended without escaping, and null fields are
     * written as "null".
     */
    public String toXMLString()
    {
        X509Certificate cert = getSignCertX509();
        StringBuffer sb = new StringBuffer();
        sb.append("<Signature>");
        sb.append("<isCloud>").append(this.isCloud).append("</isCloud>");
        sb.append("<sid>").append(this.sid).append("</sid>");
        sb.append("<seal>").append(this.seal.getData()).append("</seal>");
        sb.append("<signDate>").append(this.signDate).append("</signDate>");
        sb.append("<hash>").append(this.hashB64).append("</hash>");
        sb.append("<certSN>").append(cert.getSerialNumber().toString(16)).append("</certSN>");
        sb.append("<signatureAlgorithm>").append(this.signatureAlgorithm).append("</signatureAlgorithm>");
        sb.append("<signResult>").append(this.signResult).append("</signResult>");
        sb.append("</Signature>");
        return sb.toString();
    }

    /**
     * Expands posPage into an ordered array of 1-based page numbers. For example, "1,3-5,4,9" with
     * 6 pages gives [1,3,4,5]: the repeated 4 is skipped and 9 is past the end.
     */
    private Integer[] GetPageNums(int totalPageNum)
    {
        Integer[] pageNums = null;

        //全部页
        if ("0".equals(this.posPage))
        {
            pageNums = new Integer[totalPageNum];
            for (int i = 0; i < totalPageNum; i++)
            {
                pageNums[i] = i + 1;
            }
            return pageNums;
        }

        List<Integer> pnList = new ArrayList<Integer>();
        String[] pnArray = this.posPage.split(",");

        int _st = 0;
        int _ed = 0;
        int j = 0;
        int k = 0;
        String[] tmpPages;
        for (k = 0; k < pnArray.length; k++)
        {
            // A plain number gives start equal to end. "a-b-c" uses a and c, a reversed range such
            // as "5-3" adds nothing, and non-numeric text throws NumberFormatException to the
            // caller.
            tmpPages = pnArray[k].split("-");
            _st = Integer.parseInt(tmpPages[0]);
            _ed = Integer.parseInt(tmpPages[tmpPages.length - 1]);
            for (j = _st; j <= _ed; j++)
            {
                // The list keeps first-seen order, while duplicates and pages beyond the document
                // length are dropped.
                if (!pnList.contains(j) && j <= totalPageNum)
                {
                    pnList.add(j);
                }
            }
        }

        pageNums = pnList.toArray(new Integer[pnList.size()]);
        return pageNums;
    }

    /**
     * Puts the seal image at the area's lower-left corner and sets rendering, certificate and
     * reason (the sid). The contact is filled last because it embeds toXMLString, which needs
     * signDate already set.
     */
    private void SetSignAppearance(PdfSignatureAppearance sap, int pageStart, X509Certificate cert, Rectangle area, Image sealImage)
    {
        sap.setSignatureGraphic(sealImage);
        sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(), area.getBottom());

        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);

        sap.setCertificate(cert);
        sap.setReason(this.sid);
        // When no date was loaded, the appearance's own sign date is used so the contact XML
        // carries a date.
        if (StringUtil.isNull(this.signDate))
        {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.signDate = dateTimeFormat.format(sap.getSignDate().getTime());
        }
        sap.setContact(Base64.encode(this.toXMLString()));
        sap.setAcro6Layers(true);
        sap.setLayer2Text("");
    }

    /**
     * Builds one extra widget for the same signature. Its name is the appearance's field name plus
     * "_QF_" and the page, so each page gets a distinct name. For example, field "Sig1" on page 4
     * becomes "Sig1_QF_4".
     */
    private PdfFormField SetSignatureField(PdfWriter writer, PdfIndirectReference refSig, PdfSignatureAppearance sap, Rectangle area,
            int currentPageNum)
    {
        PdfFormField field = PdfFormField.createSignature(writer);
        field.setFlags(132);
        field.setFieldName(sap.getFieldName() + "_QF_" + currentPageNum);
        // V points at the one shared reference, so every widget refers to the same signature
        // value.
        field.put(PdfName.V, refSig);

        field.setPage(currentPageNum);
        // Invisible signatures get a zero-size widget rect instead of the seal area.
        if (!sap.isInvisible())
        {
            field.setWidget(area, null);
        } 
        else
        {
            field.setWidget(new Rectangle(0, 0), null);
        }

        // A failure to build the appearance is only printed, and the field is returned without a
        // normal appearance.
        try
        {
            field.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, sap.GetReAppearance());
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return field;
    }

    private void SetSignAppearanceMulti(PdfSignatureAppearance sap, PdfStamper stp, Integer[] pageNums, Rectangle area)
    {
        PdfWriter writer;
        PdfFormField field;
        int currentPageNum;
        writer = stp.getWriter();
        //create signature dictionary
        PdfIndirectReference refSig = writer.getPdfIndirectReference();
        // The loop starts at index 0, so the first page gets a widget here in addition to the main
        // visible signature set by CreateSignStamper. Every page reuses the same area.
        for (int m = 0; m < pageNums.length; m++)
        {
            currentPageNum = pageNums[m];
            field = SetSignatureField(writer, refSig, sap, area, currentPageNum);
            stp.addAnnotation(field, currentPageNum);
        }

    }

    /**
     * Splits pageCount pages across seals of at most 31 pages and balances them. For 70 pages:
     * 70/31 = 2 with 8 left over, giving 3 seals. (31-8)/3 = 7.67, which rounds to 8, so there are
     * 31-8 = 23 pages per seal and the last seal takes the remaining 24. With 20 pages the result
     * is 1 seal of 20; with 62 pages it is 2 seals of 31; with 0 pages the per-seal count is 0.
     */
    private void GetQFSealNum(int pageCount)
    {
        int perSealNum = 31;
        // Integer division happens before the widening to double, so sealCount is always a whole
        // number.
        double sealCount = pageCount / perSealNum;
        int realSealCount = 0;
        int realPerSealNum = 0;

        if (sealCount < 1)
        {
            realSealCount = 1;
            realPerSealNum = pageCount;
        } 
        else
        {
            int pageLeft = pageCount % perSealNum;
            realSealCount = (int) sealCount;
            if (pageLeft > 0)
            {
                realSealCount = realSealCount + 1;
                // The remaining slack is shared across seals and rounded half up, which shrinks
                // every seal except the last. The last seal takes whatever is left when
                // SetSignAppearanceQF runs.
                int iTemp = (perSealNum - pageLeft) / realSealCount;
                double dTemp = (double) (perSealNum - pageLeft) / realSealCount;
                if ((dTemp - iTemp) >= 0.5)
                {
                    iTemp += 1;
                }
                realPerSealNum = perSealNum - iTemp;
            } 
            else
            {
                realPerSealNum = perSealNum;
            }
        }

        this.qfSealCount = realSealCount;
        this.qfPerSealNum = realPerSealNum;
    }

    /**
     * Lays the seal slices over pageNums and shares one signature reference among all of them.
     * Slice 0 of the first seal belongs to pageNums[0], whose field CreateSignStamper sets up
     * separately. This loop therefore begins at index 1 and covers every later page.
     */
    private int SetSignAppearanceQF(PdfSignatureAppearance sap, PdfStamper stp, Integer[] pageNums, List<Image> sealImages)
    {
        PdfReader reader = stp.getReader();
        PdfWriter writer = stp.getWriter();
        PdfFormField field;
        int curPageN;
        //create signature dictionary
        PdfIndirectReference refSig = writer.getPdfIndirectReference();
        // Starting at 1 skips pageNums[0], matching j starting at 1 for the first seal, so later
        // slices line up with later pages.
        int pageIndex = 1;

        int pageCount = pageNums.length;

        int j; //j start index
        int k; //k end index
        Rectangle area = null; //签章在页面上显示的区域

        for (int i = 1; i <= this.qfSealCount; i++)
        {
            j = 0;
            k = this.qfPerSealNum;
            if (i == 1)
            {
                j += 1;
            }
            // The last seal covers the remaining pages, so its images are re-cut into that many
            // slices. For 70 pages at 23 per seal, it covers 70 - 46 = 24 pages.
            if (i == this.qfSealCount)
            {
                int lastPerSealNum = pageCount - this.qfPerSealNum * (i - 1);
                sealImages = this.seal.getSealInfo().getPicture().GetImage(lastPerSealNum);
                k = lastPerSealNum;
            }

            for (; j < k; j++)
            {
                // The main appearance is repointed at this page's area and slice before
                // SetSignatureField copies its appearance, so each widget shows its own slice.
                curPageN = pageNums[pageIndex++];
                area = GetQFSealArea(reader, curPageN, k);
                sap.setVisibleSignature(area, curPageN, null);
                sap.setSignatureGraphic(sealImages.get(j));
                sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(), area.getBottom());
                field = SetSignatureField(writer, refSig, sap, area, curPageN);
                stp.addAnnotation(field, curPageN);
            }
        }
        return 0;
    }

    /**
     * Returns 0 on success or a code on failure: 1021 when the certificate cannot be parsed, 1023
     * when there is no seal image, 1024 when there is no usable page, and 1022 when there is no
     * area. Parsing errors in posPage are not caught here.
     */
    public int CreateSignStamper(PdfSignatureAppearance sap, PdfStamper stp)
    {
        X509Certificate cert = null;
        // A certificate is required only for SHA1/RSA; for other algorithms cert stays null and is
        // passed on to the appearance as is.
        if (this.signatureAlgorithm.compareTo("SGD_SHA1_RSA") == 0)
        {
            cert = this.getSignCertX509();
            if (null == cert)
            {
                return 1021;
            }
        }
        Image sealImage = null;
        List<Image> sealImageList = null;

        Rectangle area = null;
        int pageStart = 0;
        Integer[] pageNums = null;
        switch (this.signType)
        {
            case 1:
                sealImage = this.seal.getSealInfo().getPicture().getImage();
                if (null == sealImage)
                {
                    return 1023;
                }
                // Type 1 needs posPage to be one integer; a list or range throws
                // NumberFormatException.
                pageStart = Integer.parseInt(this.posPage);
                if (pageStart <= 0)
                {
                    return 1024;
                }
                area = this.getSealArea();
                if (null == area)
                {
                    return 1022;
                }
                sap.setVisibleSignature(area, pageStart, sap.getFieldName());
                SetSignAppearance(sap, pageStart, cert, area, sealImage);
                break;
            case 2:
                sealImage = this.seal.getSealInfo().getPicture().getImage();
                if (null == sealImage)
                {
                    return 1023;
                }
                // The first page in the expanded list holds the main signature field, and
                // SetSignAppearanceMulti then adds a widget on every listed page.
                pageNums = this.GetPageNums(stp.getReader().getNumberOfPages());
                if (null == pageNums || pageNums.length == 0)
                {
                    return 1024;
                }
                pageStart = pageNums[0];
                area = this.getSealArea();
                if (null == area)
                {
                    return 1022;
                }
                sap.setVisibleSignature(area, pageStart, sap.getFieldName());
                SetSignAppearance(sap, pageStart, cert, area, sealImage);
                SetSignAppearanceMulti(sap, stp, pageNums, area);
                break;
            case 3:
                pageNums = this.GetPageNums(stp.getReader().getNumberOfPages());
                if (null == pageNums)
                {
                    return 1024;
                }
                // qfPerSealNum is 0 when the page list is empty, which this check turns into code
                // 1024.
                this.GetQFSealNum(pageNums.length);
                if (this.qfSealCount <= 0 || this.qfPerSealNum <= 0)
                {
                    return 1024;
                }
                sealImageList = this.seal.getSealInfo().getPicture().GetImage(this.qfPerSealNum);
                if (null == sealImageList)
                {
                    return 1023;
                }
                pageStart = pageNums[0];
                area = this.GetQFSealArea(stp.getReader(), pageStart, this.qfPerSealNum);
                if (null == area)
                {
                    return 1022;
                }
                // The QF loop keeps changing the appearance's visible area and graphic, so the
                // main field's area and first slice are set again afterwards for pageStart.
                SetSignAppearance(sap, pageStart, cert, area, sealImageList.get(0));
                SetSignAppearanceQF(sap, stp, pageNums, sealImageList);
                sap.setVisibleSignature(area, pageStart, sap.getFieldName());
                sap.setSignatureGraphic(sealImageList.get(0));
                sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(), area.getBottom());
                break;
            default:
                break;
        }

        // The crypto dictionary copies reason, location and contact only when they are non-null.
        // signDate is reset to the appearance's date, after the contact XML was built with the
        // earlier value.
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
        this.signDate = dateTimeFormat.format(sap.getSignDate().getTime());
        dic.setDate(new PdfDate(sap.getSignDate()));
        dic.setName(this.seal.getSealInfo().getProperty().getName());
        if (sap.getReason() != null)
        {
            dic.setReason(sap.getReason());
        }
        if (sap.getLocation() != null)
        {
            dic.setLocation(sap.getLocation());
        }
        if (sap.getContact() != null)
        {
            dic.setContact(sap.getContact());
        }

        sap.setCryptoDictionary(dic);

        return 0;
    }

    /**
     * Reads a merge element and overwrites only the values it finds. It fills the certificate, the
     * centre and size of the rect, the page, field name, date, sid, merge range, image data and
     * signed content. Returns 0, or 9 if anything throws.
     */
    public int loadMergeByXML(Element merge)
    {
        try
        {
            String str = null;

            str = XmlUtil.getElementText(merge, "signCert");
            if (!StringUtil.isNull(str))
            {
                this.certB64 = str;
            }

            Element ele = XmlUtil.getElement(merge, "rect");

            // posX
            str = XmlUtil.getElementText(ele, "x");
            if (!StringUtil.isNull(str))
            {
                this.posX = Float.parseFloat(str);
            }

            // posY
            str = XmlUtil.getElementText(ele, "y");
            if (!StringUtil.isNull(str))
            {
                this.posY = Float.parseFloat(str);
            }

            // width
            str = XmlUtil.getElementText(ele, "width");
            if (!StringUtil.isNull(str))
            {
                this.seal.getSealInfo().getPicture().setWidth(Float.parseFloat(str));
            }

            // height
            str = XmlUtil.getElementText(ele, "height");
            if (!StringUtil.isNull(str))
            {
                this.seal.getSealInfo().getPicture().setHeight(Float.parseFloat(str));
            }

            str = XmlUtil.getElementText(merge, "pageNo");
            if (!StringUtil.isNull(str))
            {
                this.posPage = str;
            }

            str = XmlUtil.getElementText(merge, "fieldName");
            if (!StringUtil.isNull(str))
            {
                this.fieldName = str;
            }

            str = XmlUtil.getElementText(merge, "dateTime");
            if (!StringUtil.isNull(str))
            {
                this.signDate = str;
            }

            str = XmlUtil.getElementText(merge, "signId");
            if (!StringUtil.isNull(str))
            {
                this.sid = str;
            }

            str = XmlUtil.getElementText(merge, "mergeRange");
            if (!StringUtil.isNull(str))
            {
                // The text is parsed as an int and widened, so values beyond int range throw and
                // give 9.
                this.mergeRange = Integer.parseInt(str);
            }

            str = XmlUtil.getElementText(merge, "imageContent");
            if (!StringUtil.isNull(str))
            {
                this.seal.getSealInfo().getPicture().setData(str);
            }

            str = XmlUtil.getElementText(merge, "signContent");
            if (!StringUtil.isNull(str))
            {
                this.mergeSignResult = str;
            }
            // A merge entry always becomes a single-page SHA1/RSA signature, whatever was loaded
            // before.
            this.signType = 1;
            this.signatureAlgorithm = "SGD_SHA1_RSA";
        } 
        catch (Exception ex)
        {
            return 9;
        }
        return 0;
    }

}
