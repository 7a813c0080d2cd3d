/*
 * Holds one IMAGE_ENTITY row: an id, the image bytes and an update time.
 */
package com.ixtafen.greendao;

import androidx.annotation.Keep;

/**
 * Row object for IMAGE_ENTITY: a layer image kept as a BLOB by older versions. DATA is NOT NULL, so
 * data must be set before insert or update.
 */
@Keep
public class ImageEntity
{
  private byte[] data;
  private Long id;
  /**
   * Public with no accessors, so the DAO reads and writes it directly.
   */
  public Long updateTime;
  
  /**
   * Sets only id and data; updateTime stays null until it is assigned.
   */
  public ImageEntity(Long id, byte[] data)
  {
    this.id = id;
    this.data = data;
  }
  
  /**
   * Returns the stored array itself, so changes to it change the entity.
   */
  public byte[] getData()
  {
    return data;
  }
  
  public Long getId()
  {
    return id;
  }
  
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  public void setId(Long id)
  {
    this.id = id;
  }
}
