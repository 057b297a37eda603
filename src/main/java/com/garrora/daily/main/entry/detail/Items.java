/*
 * Plain holder for one section of detail content: a name, its content list and, for choice
 * questions, a list of options. is_expanded and should_show_answer are int flags that default to
 * 0, and both lists stay null until their setters are called.
 */
package com.garrora.daily.main.entry.detail;

import java.util.ArrayList;

public class Items {
	
	private String name;
	
	private ArrayList<SourceType> content; //每一段的具体内容
	
	/**
	 * Held as an int rather than a boolean, so it is 0 until set.
	 */
	private int is_expanded;
	
	private ArrayList<Option> options; //选择题独有属性
	
	private int should_show_answer; //是否显示解析（有解析的时候才有）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<SourceType> getContent() {
		return content;
	}

	public void setContent(ArrayList<SourceType> content) {
		this.content = content;
	}

	public int getIs_expanded() {
		return is_expanded;
	}

	public void setIs_expanded(int is_expanded) {
		this.is_expanded = is_expanded;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}

	public int getShould_show_answer() {
		return should_show_answer;
	}

	public void setShould_show_answer(int should_show_answer) {
		this.should_show_answer = should_show_answer;
	}
	
}
