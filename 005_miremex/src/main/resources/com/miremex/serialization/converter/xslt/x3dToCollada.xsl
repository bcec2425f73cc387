<?xml version="1.0" encoding="UTF-8"?>
<!--
  Second step of the X3D to COLLADA conversion, after prepareTemplate.xsl. Every
  IndexedFaceSet becomes a COLLADA geometry (a polylist over its Coordinate points), every
  Shape a node instancing it with a material from its Material's diffuse color and
  transparency, and every Transform or Group a node carrying translate, rotate and scale.
  Extension functions (Java, registered by ColladaConverter): m:vcount gives the vertex count
  of each face, m:nameGenerator a new name for each coordinate source.
-->
<xsl:stylesheet version="3.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema"
    xmlns:m="com.miremex"
    xmlns="http://www.collada.org/2005/11/COLLADASchema"
    exclude-result-prefixes="xs m">
  <xsl:output method="xml" indent="yes"/>

  <xsl:variable name="shapes" select="//Shape[IndexedFaceSet/Coordinate/@point]"/>

  <xsl:template match="/">
    <COLLADA version="1.4.1">
      <asset>
        <created><xsl:value-of select="adjust-dateTime-to-timezone(current-dateTime(), xs:dayTimeDuration('PT0H'))"/></created>
        <modified><xsl:value-of select="adjust-dateTime-to-timezone(current-dateTime(), xs:dayTimeDuration('PT0H'))"/></modified>
        <unit name="meter" meter="1"/>
        <up_axis>Y_UP</up_axis>
      </asset>
      <library_effects>
        <xsl:for-each select="$shapes">
          <xsl:variable name="material" select="Appearance/Material[1]"/>
          <effect id="{generate-id()}-effect">
            <profile_COMMON>
              <technique sid="common">
                <lambert>
                  <diffuse>
                    <color><xsl:value-of select="m:rgba($material)"/></color>
                  </diffuse>
                </lambert>
              </technique>
            </profile_COMMON>
          </effect>
        </xsl:for-each>
      </library_effects>
      <library_materials>
        <xsl:for-each select="$shapes">
          <material id="{generate-id()}-material">
            <instance_effect url="#{generate-id()}-effect"/>
          </material>
        </xsl:for-each>
      </library_materials>
      <library_geometries>
        <xsl:for-each select="$shapes">
          <xsl:apply-templates select="IndexedFaceSet[1]" mode="geometry">
            <xsl:with-param name="id" select="generate-id()"/>
          </xsl:apply-templates>
        </xsl:for-each>
      </library_geometries>
      <library_visual_scenes>
        <visual_scene id="Scene">
          <xsl:apply-templates select="//Scene/*"/>
        </visual_scene>
      </library_visual_scenes>
      <scene>
        <instance_visual_scene url="#Scene"/>
      </scene>
    </COLLADA>
  </xsl:template>

  <xsl:function name="m:rgba" as="xs:string">
    <xsl:param name="material"/>
    <xsl:variable name="rgb" select="if ($material/@diffuseColor) then string($material/@diffuseColor) else '0.8 0.8 0.8'"/>
    <xsl:variable name="alpha" select="1 - (if ($material/@transparency) then number($material/@transparency) else 0)"/>
    <xsl:sequence select="concat($rgb, ' ', $alpha)"/>
  </xsl:function>

  <xsl:template match="IndexedFaceSet" mode="geometry">
    <xsl:param name="id"/>
    <xsl:variable name="source" select="m:nameGenerator(string($id))"/>
    <xsl:variable name="points" select="tokenize(normalize-space(Coordinate/@point), ' ')"/>
    <xsl:variable name="vcount" select="normalize-space(m:vcount(string(@coordIndex)))"/>
    <geometry id="{$id}-geometry">
      <mesh>
        <source id="{$source}">
          <float_array id="{$source}-array" count="{count($points)}"><xsl:value-of select="$points"/></float_array>
          <technique_common>
            <accessor source="#{$source}-array" count="{count($points) idiv 3}" stride="3">
              <param name="X" type="float"/>
              <param name="Y" type="float"/>
              <param name="Z" type="float"/>
            </accessor>
          </technique_common>
        </source>
        <vertices id="{$id}-vertices">
          <input semantic="POSITION" source="#{$source}"/>
        </vertices>
        <polylist material="material" count="{count(tokenize($vcount, ' ')[. != ''])}">
          <input semantic="VERTEX" source="#{$id}-vertices" offset="0"/>
          <vcount><xsl:value-of select="$vcount"/></vcount>
          <p><xsl:value-of select="tokenize(normalize-space(@coordIndex), ' ')[. != '-1']"/></p>
        </polylist>
      </mesh>
    </geometry>
  </xsl:template>

  <xsl:template match="Transform|Group">
    <node id="{generate-id()}">
      <xsl:if test="@DEF"><xsl:attribute name="name" select="@DEF"/></xsl:if>
      <xsl:if test="@translation">
        <translate><xsl:value-of select="@translation"/></translate>
      </xsl:if>
      <xsl:if test="@rotation">
        <xsl:variable name="r" select="tokenize(normalize-space(@rotation), ' ')"/>
        <rotate><xsl:value-of select="$r[1], $r[2], $r[3], number($r[4]) * 180 div 3.141592653589793"/></rotate>
      </xsl:if>
      <xsl:if test="@scale">
        <scale><xsl:value-of select="@scale"/></scale>
      </xsl:if>
      <xsl:apply-templates select="*"/>
    </node>
  </xsl:template>

  <xsl:template match="Shape[IndexedFaceSet/Coordinate/@point]">
    <node id="{generate-id()}-node">
      <instance_geometry url="#{generate-id()}-geometry">
        <bind_material>
          <technique_common>
            <instance_material symbol="material" target="#{generate-id()}-material"/>
          </technique_common>
        </bind_material>
      </instance_geometry>
    </node>
  </xsl:template>

  <!-- other nodes (lights, viewpoints, shapes without faces) carry nothing over -->
  <xsl:template match="*">
    <xsl:apply-templates select="Transform|Group|Shape"/>
  </xsl:template>
</xsl:stylesheet>
