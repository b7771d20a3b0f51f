package com.galravo.backup.DispLogic.listeners;
