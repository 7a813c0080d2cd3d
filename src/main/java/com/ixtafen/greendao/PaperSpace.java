/*
 * Holds one row of PAPER_SPACE as a plain object that PaperSpaceDao reads and writes. The id is a
 * Long that stays null until the DAO stores the inserted row id through setId. The other values
 * are spaceid and name strings, an int isWork, two optional cover strings and a public updateTime.
 */
package com.ixtafen.greendao;

import androidx.annotation.Keep;

@Keep
public class PaperSpace
{
  private String cover;
  private String coverPath;
  private Long id;
  private int isWork;
  private String name;
  private String spaceid;
  /**
   * Public and without accessors, so the DAO sets and reads it directly. A null value here makes
   * the DAO write the current time.
   */
  public Long updateTime;
  
  public PaperSpace() {}
  
  public PaperSpace(Long id)
  {
    this.id = id;
  }
  
  /**
   * Parameters follow the column order of PAPER_SPACE, so readEntity can pass cursor values in
   * sequence. The primitive updateTime is boxed into the Long field.
   */
  public PaperSpace(Long id, String spaceid, String name, int isWork, String coverPath, String cover, long updateTime)
  {
    this.id = id;
    this.spaceid = spaceid;
    this.name = name;
    this.isWork = isWork;
    this.coverPath = coverPath;
    this.cover = cover;
    this.updateTime = updateTime;
  }
  
  public String getCover()
  {
    return cover;
  }
  
  public String getCoverPath()
  {
    return coverPath;
  }
  
  public Long getId()
  {
    return id;
  }
  
  public int getIsWork()
  {
    return isWork;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getSpaceid()
  {
    return spaceid;
  }
  
  public void setCover(String cover)
  {
    this.cover = cover;
  }
  
  public void setCoverPath(String coverPath)
  {
    this.coverPath = coverPath;
  }
  
  public void setId(Long id)
  {
    this.id = id;
  }
  
  public void setIsWork(int isWork)
  {
    this.isWork = isWork;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setSpaceid(String spaceid)
  {
    this.spaceid = spaceid;
  }
}
