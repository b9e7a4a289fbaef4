<?xml version="1.0" encoding="UTF-8"?>
<!-- Seed template of the BI Publisher stand-in: the substitute P11D, an XSL-FO rendering of the
     person's P11D XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/P11D">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="16pt" space-after="12pt">P11D (substitute) <xsl:value-of select="TAX_YEAR"/></fo:block>
          <fo:block>Employee: <xsl:value-of select="EMPLOYEE_NAME"/></fo:block>
          <fo:block space-after="12pt">NI number: <xsl:value-of select="NI_NUMBER"/></fo:block>
          <xsl:for-each select="BENEFIT">
            <fo:block><xsl:value-of select="NAME"/>: <xsl:value-of select="AMOUNT"/></fo:block>
          </xsl:for-each>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
