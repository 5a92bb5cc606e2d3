<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the TestLog document of XmlLog into one HTML page: a row per event. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:param name="rft.testlog.title" select="'Test log'"/>
  <xsl:param name="rft.testlog.rpane.resulttable.vp.viewresult.message" select="''"/>
  <xsl:param name="archive" select="''"/>

  <xsl:variable name="assistive" select="'../Log_Assistive_Files/'"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="$rft.testlog.title"/></title>
        <link rel="stylesheet" type="text/css" href="{$assistive}log.css"/>
      </head>
      <body>
        <h1><xsl:value-of select="$rft.testlog.title"/></h1>
        <table class="log">
          <tr><th>Result</th><th>Time</th><th>Event</th><th>Headline</th><th>Properties</th></tr>
          <xsl:apply-templates select="//Event[@Type]"/>
        </table>
        <applet archive="{$archive}" code="com/ibm/rational/test/ft/applets/HtmlLogComparatorApplet.class" name="ComparatorApplet" width="0" height="0"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Event">
    <tr class="{@Result}">
      <td><xsl:call-template name="icon"/><xsl:value-of select="@Result"/></td>
      <td><xsl:value-of select="@Timestamp"/></td>
      <td><xsl:value-of select="@Type"/></td>
      <td>
        <xsl:call-template name="lines"><xsl:with-param name="text" select="@Headline"/></xsl:call-template>
        <xsl:if test="@Type = 'Verification Point'">
          <div class="viewresult"><xsl:value-of select="$rft.testlog.rpane.resulttable.vp.viewresult.message"/></div>
        </xsl:if>
      </td>
      <td>
        <xsl:for-each select="Property">
          <xsl:choose>
            <!-- a snapshot saved in the log folder: a link to its file, showing it at its size -->
            <xsl:when test="@image_width">
              <xsl:variable name="file" select="@*[name() != 'image_width' and name() != 'image_height']"/>
              <div><xsl:value-of select="name($file)"/> = <a href="{$file}"><img src="{$file}" width="{@image_width}" height="{@image_height}" alt="{$file}"/></a></div>
            </xsl:when>
            <xsl:otherwise>
              <xsl:for-each select="@*">
                <div><xsl:value-of select="name()"/> = <xsl:value-of select="."/></div>
              </xsl:for-each>
            </xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </td>
    </tr>
  </xsl:template>

  <!-- the icon of the event's result -->
  <xsl:template name="icon">
    <xsl:variable name="file">
      <xsl:choose>
        <xsl:when test="@Type = 'Verification Point' and @Result = 'PASS'">vpPass_obj.gif</xsl:when>
        <xsl:when test="@Type = 'Verification Point' and @Result = 'FAIL'">vpFail_obj.gif</xsl:when>
        <xsl:when test="@Result = 'PASS'">passIcon_obj.gif</xsl:when>
        <xsl:when test="@Result = 'FAIL'">failIcon_obj.gif</xsl:when>
        <xsl:when test="@Result = 'WARNING'">warnIcon_obj.gif</xsl:when>
        <xsl:otherwise>infoIcon_obj.gif</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <img src="{$assistive}{$file}" alt=""/>
  </xsl:template>

  <!-- the text with each <br/> turned into a line break -->
  <xsl:template name="lines">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="contains($text, '&lt;br/&gt;')">
        <xsl:value-of select="substring-before($text, '&lt;br/&gt;')"/><br/>
        <xsl:call-template name="lines"><xsl:with-param name="text" select="substring-after($text, '&lt;br/&gt;')"/></xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
