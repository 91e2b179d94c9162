// Replacement for the Google Maps web services that LSpoof calls (stubs/maps-api): the Time Zone
// API, the Places Autocomplete API and a geocoding service for the device's geocoder stand-in
// (stubs/geocoder). It answers on 127.0.0.1, port MAPS_API_PORT (8765 by default), in the JSON
// fields the app reads. Places come from city-timezones, time zones from tz-lookup.
'use strict';
const http = require('http');
const cityTimezones = require('city-timezones');
const tzLookup = require('@photostructure/tz-lookup');

const cities = cityTimezones.cityMapping.slice().sort((a, b) => b.pop - a.pop);
const MAX_SUGGESTIONS = 5;
// a point farther than this from every city (open sea) has no address
const MAX_DISTANCE_KM = 500;
const KM_PER_DEGREE = 111.2;

function describe(city) {
  return [city.city, city.province, city.country].filter(Boolean).join(', ');
}

function place(city) {
  return {
    lat: city.lat, lng: city.lng, locality: city.city, country: city.country,
    address: describe(city),
  };
}

function parseLatLng(text) {
  const parts = String(text || '').split(',').map(Number);
  if (parts.length !== 2 || parts.some(Number.isNaN)) return null;
  return { lat: parts[0], lng: parts[1] };
}

// "Paris" or "Paris, Île-de-France, France": the city first, then parts of its province or country.
function findByName(name) {
  const parts = String(name || '').split(',').map(p => p.trim().toLowerCase()).filter(Boolean);
  if (parts.length === 0) return [];
  return cities.filter(c =>
    (c.city.toLowerCase() === parts[0] || c.city_ascii.toLowerCase() === parts[0]) &&
    parts.slice(1).every(p => [c.province, c.country, c.iso2, c.iso3]
      .some(v => v && v.toLowerCase() === p)));
}

function nearest(point) {
  let best = null;
  let bestDistance = Infinity;
  const cosLat = Math.cos(point.lat * Math.PI / 180);
  for (const c of cities) {
    const dLng = Math.abs(c.lng - point.lng) % 360;
    const dx = Math.min(dLng, 360 - dLng) * cosLat;
    const dy = c.lat - point.lat;
    const distance = dx * dx + dy * dy;
    if (distance < bestDistance) {
      bestDistance = distance;
      best = c;
    }
  }
  return Math.sqrt(bestDistance) * KM_PER_DEGREE <= MAX_DISTANCE_KM ? best : null;
}

function timeZone(query) {
  const point = parseLatLng(query.get('location'));
  if (!point) return { status: 'INVALID_REQUEST' };
  try {
    return { status: 'OK', timeZoneId: tzLookup(point.lat, point.lng) };
  } catch (e) {
    return { status: 'INVALID_REQUEST' };
  }
}

function autocomplete(query) {
  const input = (query.get('input') || '').trim().toLowerCase();
  if (!input) return { status: 'INVALID_REQUEST', predictions: [] };
  const predictions = cities
    .filter(c => c.city.toLowerCase().startsWith(input) || c.city_ascii.toLowerCase().startsWith(input))
    .slice(0, MAX_SUGGESTIONS)
    .map(c => ({ description: describe(c) }));
  return { status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions };
}

function geocode(query) {
  let found = [];
  if (query.has('latlng')) {
    const point = parseLatLng(query.get('latlng'));
    if (!point) return { status: 'INVALID_REQUEST', results: [] };
    found = [nearest(point)].filter(Boolean);
  } else {
    found = findByName(query.get('address'));
  }
  return { status: found.length ? 'OK' : 'ZERO_RESULTS', results: found.map(place) };
}

const routes = {
  '/maps/api/timezone/json': timeZone,
  '/maps/api/place/autocomplete/json': autocomplete,
  '/maps/api/geocode/json': geocode,
};

const server = http.createServer((request, response) => {
  const url = new URL(request.url, 'http://127.0.0.1');
  const route = routes[url.pathname];
  const body = route ? route(url.searchParams) : { status: 'NOT_FOUND' };
  response.writeHead(route ? 200 : 404, { 'Content-Type': 'application/json; charset=utf-8' });
  response.end(JSON.stringify(body));
});

const port = Number(process.env.MAPS_API_PORT || 8765);
server.listen(port, '127.0.0.1', () => console.log('maps-api listening on 127.0.0.1:' + port));
