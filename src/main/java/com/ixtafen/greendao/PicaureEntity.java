/*
 * Holds one row of PICAURE_ENTITY as a plain object that PicaureEntityDao reads and writes. It
 * carries an id that stays null until insert, a spaceid and a name, and an int ishavebg. The other
 * values are optional strings, four nullable Float values, a byte array and a public updateTime.
 * Each value has a plain getter and setter except updateTime, which the DAO uses directly.
 */
package com.ixtafen.greendao;

import androidx.annotation.Keep;

@Keep
public class PicaureEntity
{
  /**
   * The Float fields are nullable. Null leaves the matching REAL column NULL when the DAO binds
   * the row.
   */
  private Float bg_alpha;
  private String bg_color;
  private Float bg_scale;
  private String bg_url;
  private Float bg_x;
  private Float bg_y;
  private String code;
  private Long id;
  private int ishavebg;
  private String name;
  private String path;
  /**
   * Written to and read from the SMALLPATH BLOB column.
   */
  private byte[] smallpath;
  private String spaceid;
  private String text;
  /**
   * Public with no accessors. A null value makes the DAO write the current time on insert.
   */
  public Long updateTime;
  
  public PicaureEntity() {}
  
  public PicaureEntity(Long id)
  {
    this.id = id;
  }
  
  /**
   * Parameters follow the 15-column order of PICAURE_ENTITY, so readEntity can pass cursor values
   * positionally. The primitive updateTime is boxed into the Long field.
   */
  public PicaureEntity(Long id, String spaceid, String name, String path, int ishavebg, String text, String bg_url, Float bg_x, Float bg_y, Float bg_scale, Float bg_alpha, String bg_color, byte[] smallpath, String code, long updateTime)
  {
    this.id = id;
    this.spaceid = spaceid;
    this.name = name;
    this.path = path;
    this.ishavebg = ishavebg;
    this.text = text;
    this.bg_url = bg_url;
    this.bg_x = bg_x;
    this.bg_y = bg_y;
    this.bg_scale = bg_scale;
    this.bg_alpha = bg_alpha;
    this.bg_color = bg_color;
    this.smallpath = smallpath;
    this.code = code;
    this.updateTime = updateTime;
  }
  
  public Float getBg_alpha()
  {
    return bg_alpha;
  }
  
  public String getBg_color()
  {
    return bg_color;
  }
  
  public Float getBg_scale()
  {
    return bg_scale;
  }
  
  public String getBg_url()
  {
    return bg_url;
  }
  
  public Float getBg_x()
  {
    return bg_x;
  }
  
  public Float getBg_y()
  {
    return bg_y;
  }
  
  public String getCode()
  {
    return code;
  }
  
  public Long getId()
  {
    return id;
  }
  
  public int getIshavebg()
  {
    return ishavebg;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getPath()
  {
    return path;
  }
  
  /**
   * Returns the stored array itself, so changes the caller makes to it also change this object's
   * data.
   */
  public byte[] getSmallpath()
  {
    return smallpath;
  }
  
  public String getSpaceid()
  {
    return spaceid;
  }
  
  public String getText()
  {
    return text;
  }
  
  public void setBg_alpha(Float bg_alpha)
  {
    this.bg_alpha = bg_alpha;
  }
  
  public void setBg_color(String bg_color)
  {
    this.bg_color = bg_color;
  }
  
  public void setBg_scale(Float bg_scale)
  {
    this.bg_scale = bg_scale;
  }
  
  public void setBg_url(String bg_url)
  {
    this.bg_url = bg_url;
  }
  
  public void setBg_x(Float bg_x)
  {
    this.bg_x = bg_x;
  }
  
  public void setBg_y(Float bg_y)
  {
    this.bg_y = bg_y;
  }
  
  public void setCode(String code)
  {
    this.code = code;
  }
  
  public void setId(Long id)
  {
    this.id = id;
  }
  
  public void setIshavebg(int ishavebg)
  {
    this.ishavebg = ishavebg;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public void setSmallpath(byte[] smallpath)
  {
    // Keeps the caller's array reference without copying it.
    this.smallpath = smallpath;
  }
  
  public void setSpaceid(String spaceid)
  {
    this.spaceid = spaceid;
  }
  
  public void setText(String text)
  {
    this.text = text;
  }
}
