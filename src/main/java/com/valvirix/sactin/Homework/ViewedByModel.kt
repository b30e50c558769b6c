package com.valvirix.sactin.Homework

import java.io.Serializable

// A user who viewed a homework / online class; no member is read by any code yet
class ViewedByModel : Serializable
