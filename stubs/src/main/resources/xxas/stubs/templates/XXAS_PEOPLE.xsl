<?xml version="1.0" encoding="UTF-8"?>
<!-- Seed template of the BI Publisher stand-in: the QueryPeople service's people as a table;
     XSL-FO by default, an HTML page when the parameter format is HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="format"/>
  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="$format = 'HTML'">
        <html><body><h1>People</h1><table>
          <xsl:for-each select="//person"><tr><td><xsl:value-of select="name"/></td><td><xsl:value-of select="title"/></td></tr></xsl:for-each>
        </table></body></html>
      </xsl:when>
      <xsl:otherwise>
        <fo:root>
          <fo:layout-master-set>
            <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
              <fo:region-body/>
            </fo:simple-page-master>
          </fo:layout-master-set>
          <fo:page-sequence master-reference="A4">
            <fo:flow flow-name="xsl-region-body">
              <fo:block font-size="16pt" space-after="12pt">People</fo:block>
              <xsl:for-each select="//person">
                <fo:block><xsl:value-of select="name"/> - <xsl:value-of select="title"/></fo:block>
              </xsl:for-each>
            </fo:flow>
          </fo:page-sequence>
        </fo:root>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
