/*
 * Keeps at most one attribute per concrete class: a year, a month, a content-type bit mask or a
 * string, each giving an int value and a string form. Callers add, look up or remove attributes by
 * class object, and hasPositiveValue tells whether any stored attribute has an int value above
 * zero.
 */
package com.galravo.backup.AppData.SnapShot;

import com.galravo.backup.AppData.DBconstans;

import java.util.Hashtable;
import java.util.Map;

public class AttributeSet2 {
	
	/**
	 * Hashtable rejects null keys and values, so every stored attribute is non-null.
	 */
	Hashtable<Class, Attribute> attributes = new Hashtable<Class, AttributeSet2.Attribute>();
	
	public static class YearAttribute implements Attribute {

		public YearAttribute(int year) {
			super();
			// Only four-digit years pass; 999 and 10000 both throw.
			if (year < 1000 || year > 9999)
				throw new IllegalArgumentException("Invalid year.");
			this.year = year;
		}

		int year;
	
		public int getIntValue()
		{
			return year;
		}
		
		public String getValue() {
			return String.valueOf(getIntValue());
		}
	}
	
	public static class MonthAttribute implements Attribute {

		public MonthAttribute(int month) {
			super();
			// Months run from 1 to 12; 0 and 13 throw.
			if (month < 1 || month > 12)
				throw new IllegalArgumentException("Invalid month.");
			this.month = month;
		}

		int month;

		public int getIntValue()
		{
			return month;
		}
		
		public String getValue() {
			return String.valueOf(getIntValue());
		}
	}
	
	
	public static class ContentTypeMask implements Attribute {
		private final int defaultYear = 1984;
		
		/**
		 * Each flag owns one distinct bit, so flags combine with OR. Document, Other and Folder
		 * share one string resource.
		 */
		public static enum ContentTypeFlag
		{
			Contact	  (0x00000001, DBconstans.ContentType.Contact.strRId),
			Event     (0x00000002, DBconstans.ContentType.Meeting.strRId),
			Task      (0x00000004, DBconstans.ContentType.Task.strRId),
			SMS       (0x00000008, DBconstans.ContentType.SMS.strRId),
			MMS       (0x00000010, DBconstans.ContentType.MMS.strRId),
			eMail     (0x00000020, DBconstans.ContentType.Email.strRId),
			Image     (0x00000040, DBconstans.ContentType.Image_File.strRId),
			Audio     (0x00000080, DBconstans.ContentType.Audio_File.strRId),
			Video     (0x00000100, DBconstans.ContentType.Video_File.strRId),
			Document  (0x00000200, DBconstans.ContentType.File.strRId),
			Other     (0x00000400, DBconstans.ContentType.File.strRId),
			Folder    (0x00000800, DBconstans.ContentType.File.strRId);

			ContentTypeFlag(int value, int pStrRId){
				val = value;
				strResId = pStrRId;
			}
			
			public final int val;
			public final int strResId; 
		}
		
		public ContentTypeMask() {
			super();
			types = 0;
		}

		int types = 0;
		
		public int getIntValue() {
			return types;
		}
		
		public boolean containsType(ContentTypeFlag type)
		{
			return isTypeSet(type.val);
		}
		
		public void removeType(ContentTypeFlag type)
		{
			types &= ~type.val;
		}
		
		/**
		 * With no bit set, the string form is defaultYear rather than 0.
		 */
		public String getValue() {
			return String.valueOf(types == 0 ? defaultYear : types);
		}
		
		public void addType(ContentTypeFlag type)
		{
			types |= type.val;
		}
		
		private boolean isTypeSet(int mask) {
			return (types & mask) != 0;
		}
		
		/**
		 * Clears the bit of each known flag in turn, and a positive remainder means unknown bits.
		 * Example: 0x41 loses Contact, then Image, reaches 0 and breaks early; 0x1000 keeps its
		 * bit and throws.
		 */
		public ContentTypeMask(int types) {
			super();
			this.types = types;
			
			ContentTypeFlag[] values = ContentTypeFlag.values();
			int typesMask = types;
			for (ContentTypeFlag val : values) {
				typesMask &= ~val.val;
				if (typesMask == 0)
					break;
			}
			if (typesMask > 0)
				throw new IllegalArgumentException("Invalid types value.");
		}
	}
	
	public static class StringAttribute implements Attribute {

		/**
		 * A null argument keeps the empty default, so value is never null and getIntValue cannot
		 * throw.
		 */
		public StringAttribute(String value) {
			super();
			if (value != null)
				this.value = value;
		}

		private String value = "";
		
		public int getIntValue()
		{
			// Uses the string's hash, which may be zero or negative, so hasPositiveValue can
			// report false even when a string is set.
			return value.hashCode();
		}
		
		public String getValue() {
			return String.valueOf(getIntValue());
		}
	}
	
	public AttributeSet2() {
	}
	
	/**
	 * Stops at the first attribute whose int value is above zero; an empty set gives false.
	 */
	public boolean hasPositiveValue()
	{
		for(Map.Entry<Class, Attribute> entry : attributes.entrySet())
		{
			Attribute attr = entry.getValue();
			if (attr !=	null && attr.getIntValue() > 0)
				return true;
		}
		return false;
	}
	
	public Attribute getAttribute(Class attrClass)
	{
		return attributes.get(attrClass);
	}
	
	public void removeAttribute(Class attrClass)
	{
		if (getAttribute(attrClass) != null)
			attributes.remove(attrClass);
	}
	
	/**
	 * Stores under attr.getClass(), replacing any earlier attribute of that class, and returns
	 * this so calls can chain.
	 */
	public AttributeSet2 addAttribute(Attribute attr)
	{
		attributes.put(attr.getClass(), attr);
		return this;
	}
	
	public boolean hasAttribute(Class attrClass)
	{
		return getAttribute(attrClass) != null;
	}
	
	public interface Attribute
	{
		public int getIntValue();
		public String getValue();
	}
}
