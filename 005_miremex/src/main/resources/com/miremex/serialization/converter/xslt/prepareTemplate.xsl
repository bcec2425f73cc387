<?xml version="1.0" encoding="UTF-8"?>
<!--
  First step of the X3D to COLLADA conversion: puts the X3D scene in the plain form
  x3dToCollada.xsl reads. Each USE is replaced by a copy of the node DEF names, number
  lists lose their commas, and every face list ends with -1.
-->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:key name="def" match="*[@DEF]" use="@DEF"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*[@USE]">
    <xsl:variable name="original" select="key('def', @USE)[1]"/>
    <xsl:choose>
      <xsl:when test="$original">
        <xsl:element name="{name($original)}">
          <xsl:apply-templates select="$original/(@* except @DEF)|$original/node()"/>
        </xsl:element>
      </xsl:when>
      <xsl:otherwise>
        <xsl:copy>
          <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="@point|@diffuseColor|@translation|@rotation|@scale|@transparency">
    <xsl:attribute name="{name()}" select="normalize-space(translate(., ',', ' '))"/>
  </xsl:template>

  <xsl:template match="@coordIndex">
    <xsl:variable name="list" select="normalize-space(translate(., ',', ' '))"/>
    <xsl:attribute name="coordIndex"
        select="if ($list = '' or ends-with($list, '-1')) then $list else concat($list, ' -1')"/>
  </xsl:template>
</xsl:stylesheet>
