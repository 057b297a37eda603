/*
 * Serializable answer option for a choice question, holding a symbol, its content, its analysis
 * and an int correct flag that defaults to 0. Gson fills the two lists from the JSON keys
 * "content" and "analysis".
 */
package com.garrora.daily.main.entry.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Option implements Serializable {
	private String symbol; //a,b,c,d

	/**
	 * Java serialization of an Option also requires the SourceType elements to be Serializable.
	 */
	@SerializedName("content")
	private ArrayList<SourceType> contentList;// content属性

	@SerializedName("analysis")
	private ArrayList<SourceType> analysis;// 解析属性

	private int correct;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public ArrayList<SourceType> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<SourceType> contentList) {
		this.contentList = contentList;
	}

	public ArrayList<SourceType> getAnalysis() {
		return analysis;
	}

	public void setAnalysis(ArrayList<SourceType> analysis) {
		this.analysis = analysis;
	}

	public int getCorrect() {
		return correct;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}	
}
