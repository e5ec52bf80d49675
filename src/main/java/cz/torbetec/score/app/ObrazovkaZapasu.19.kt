package cz.torbetec.score.app
