<?xml version="1.0" encoding="UTF-8"?>
<!-- The page of XmlLog in an "rqm" run, which copies no assistive files: the same page without icons. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="rational_ft_log.xsl"/>

  <xsl:template name="icon"/>
</xsl:stylesheet>
